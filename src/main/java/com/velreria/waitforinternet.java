/*
 * Watches Android connectivity-change broadcasts and reports each one to a B4A event sub,
 * optionally pinging a host when Wi-Fi is available. Initialize stores the BA and a lowercase
 * event prefix and raises _oninitialized. It then registers a receiver whose onReceive runs on a
 * static HandlerThread that all instances share. onReceive gathers Wi-Fi and mobile availability,
 * connection and roaming flags and the ping outcome, then passes them to _onreceived. ForcePing
 * runs the same ping on demand. ping runs the system ping command and turns its output into
 * PingResult through getPingStats, while failures write the static pingError, which every instance
 * shares.
 */
package com.velreria;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import anywheresoftware.b4a.BA;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

@BA.Author("Sam Example - sam@mail.example")
@BA.Version(1.01f)
@BA.ShortName("WaitForInternet")

public class waitforinternet {

	
    /**
     * Copied from the BA in Initialize and used for registering the receiver and reading the
     * connectivity service, so isConnectedToInternet needs Initialize to have run first.
     */
    @BA.Hide
    public Context context;
    @BA.Hide
    private BA objba; 			// we need this for syncronize calls to MainThread
    @BA.Hide
    private String eventName;	// we need for raiseEvent
    @BA.Hide
    private BroadcastReceiver receiver;	// registered by the last Initialize
    @BA.Hide
    private static HandlerThread receiverThread;	// runs the receivers, so their ping doesn't block the MainThread

    /**
     * Set by ping: the figure parsed by getPingStats after a reply, null if the output did not
     * show 0% loss, and empty after a failed exit code. In the demo branch it holds the demo
     * notice instead.
     */
    public String PingResult = "";
    /**
     * While empty, no ping runs, and ExitValue stays -1, which reports as false.
     */
    public String PingHost = "";
    /**
     * Gates only the ping inside onReceive. ForcePing ignores it.
     */
    public boolean PingHostOnReceive = true;
    @BA.Hide
    public static String pingError = null;
    /**
     * Any non-empty value suppresses every ping and makes PingResult report the demo notice
     * instead.
     */
    private String msgDEMO = "";
    
    
    // ------------------------------------------------------------------------------------
	// --      Initialize
	// ------------------------------------------------------------------------------------
    public void Initialize(BA ba, String eventname) {

    	// Initialize again replaces the receiver of the earlier call.
    	if (receiver != null) {
    		try {
    			context.unregisterReceiver(receiver);
    		} catch (IllegalArgumentException e) {
    			// Already gone: Android drops it when the activity it was registered on is destroyed.
    		}
    	}
    	objba = ba;
        context = objba.context;
        // Event sub names are built from this lowercase prefix, for example "Net" gives
        // "net_oninitialized" and "net_onreceived".
        eventName = eventname.toLowerCase(BA.cul);
        
        if(JavaDebug) Log.d("B4A", "JAVA [Initialize] eventname = " + eventname);
        
        // Raised before the receiver is registered, so this sub runs before any _onreceived can
        // arrive.
        if (objba.subExists(eventName + "_oninitialized")) {
            objba.raiseEvent2(null, true, eventName + "_oninitialized", false, null);
        }
        
        
        
        IntentFilter intentFilter = new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
        // Created lazily by the first Initialize of any instance, and reused by every later call.
        if (receiverThread == null) {
        	receiverThread = new HandlerThread("WaitForInternet");
        	receiverThread.start();
        }
      	  // Registered with a Handler on the shared WaitForInternet thread, so onReceive and the ping
      	  // below run off the main thread.
      	  context.registerReceiver(receiver = new BroadcastReceiver() {

      		    @Override
      		    public void onReceive(Context context, Intent intent) {
      		    	
      		    	// Every flag starts false and the message starts empty, so a network type that
      		    	// is missing or unavailable reports false for all of its flags.
      		    	String NetworkInfoTypeName = "";
      		    	Boolean WifiAvailable = false;
      		    	Boolean WifiConnected = false;
      		    	Boolean WifiRoaming = false;
      		    	Boolean MobileAvailable = false;
      		    	Boolean MobileConnected = false;
      		    	Boolean MobileRoaming = false;
      		        Boolean PingResultResponse=false; //set do not defined response
      		        
      		    	
      		    	// The NetworkInfo this particular broadcast concerns, which can be a different
      		    	// network from the one currently active.
      		    	NetworkInfo network = (NetworkInfo)intent.getExtras().get(android.net.ConnectivityManager.EXTRA_NETWORK_INFO);
      		        
      		        // The message is filled only for a CONNECTED network or a no-connectivity
      		        // broadcast. Any other change, such as one network dropping while another
      		        // remains, leaves it empty.
      		        if(network != null && network.getState() == NetworkInfo.State.CONNECTED) {
      		            Log.i("B4A", "Network " + network.getTypeName() + " connected");
      		            NetworkInfoTypeName = "Network " + network.getTypeName() + " connected";
      		        }else if(intent.getBooleanExtra(android.net.ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {
      		            Log.d("B4A", "There's no network connectivity");
      		            NetworkInfoTypeName = "There's no network connectivity" ;
      		        }
      		        

      		        // Wi-Fi and mobile are queried separately here, so both sets of flags describe
      		        // the current state regardless of which network triggered the broadcast.
      		        ConnectivityManager manager =  (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

      		        NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
      		        NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
      		        
      		        // The ping sits inside the Wi-Fi block, so on mobile data alone no ping runs
      		        // and PingResultResponse stays false.
      		        if (wifiInfo != null && wifiInfo.isAvailable()) {
              	        WifiAvailable = true;
              	        if(JavaDebug) Log.d("B4A", "WifiAvailable:" + WifiAvailable );
              	        
              	        if (wifiInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
              	        	WifiConnected = true;
                      	    if(JavaDebug) Log.d("B4A", "WifiConnected:" + WifiConnected );
              	        }
              	        
              	        if (wifiInfo.isRoaming()) {
              	        	WifiRoaming = true;
                      	    if(JavaDebug) Log.d("B4A", "WifiRoaming:" + WifiRoaming );
              	        }
              	          
      			  		//..: TEST PING
      		        if (msgDEMO.equals("")) {	//not run ping if DEMO message not blank!      	        
                  		    // -1 means "no ping ran", so a skipped ping or an exception both end
                  		    // as a false response.
                  		    int ExitValue = -1;
                   		    try {
                 	    	   if (PingHost != "" && PingHostOnReceive == true) {
                 	    		   	if(JavaDebug) Log.d("B4A","Ping Host:" + PingHost);
                 	    		    
                 	    		    // Blocks the receiver thread until the ping process exits.
                 	    		    // This is why the receiver runs off the main thread.
                 	    		    ExitValue = ping(PingHost);
                 	    	   }
                   		    } catch (IOException e) {
                 	    	   // The exception is swallowed here, and _onreceived is still raised,
                 	    	   // with a false ping response.
                 	    	   System.out.println(e.getMessage());
                 	    	   if (JavaDebug) Log.d("B4A", "Ping Error:" + e.getMessage());
                 	    	   
                   		    } catch (InterruptedException e) {
                 	    	   System.out.println(e.getMessage());
                 	    	   if (JavaDebug) Log.d("B4A", "Ping Error:" + e.getMessage());
                   		    };
                   		    if (JavaDebug) Log.d("B4A", "Ping:" + ExitValue);
                   		 	// Only exit code 0, meaning a reply was received, counts as success.
                   		 	if (ExitValue == 0) PingResultResponse = true;
      		        } else {	        
      		        		if(JavaDebug) Log.d("B4A", "Ping not available in Demo Version." + msgDEMO);
      		        		pingError = "";
      		        		PingResult = "Ping not available in Demo Version." + msgDEMO;
      		        		PingResultResponse = false;
      		        }
      		        	//..: END PING
              	        
              	        
              	        
      		        }
      		        
      		        if (mobileInfo != null && mobileInfo.isAvailable()) {
          	            MobileAvailable = true;
          	        	if(JavaDebug) Log.d("B4A", "MobileAvailable:" + MobileAvailable );
          	        
          	             if (mobileInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
          	            	MobileConnected = true;
          	            	if(JavaDebug) Log.d("B4A", "MobileConnected:" + MobileConnected );
          	             }
          	            
          	             if (mobileInfo.isRoaming()) {
          	            	MobileRoaming = true;
          	            	if(JavaDebug) Log.d("B4A", "MobileRoaming:" + MobileRoaming );
          	             }
      		        }
      		        
      		        String ActionMessage = intent.getAction();
      		        if(JavaDebug) Log.d("B4A","BroadcastReceiver::onReceive::"+ActionMessage);
		            if (objba.subExists(eventName + "_onreceived")) {
		                // The nine values go in a fixed order: action, the three Wi-Fi flags, the
		                // three mobile flags, the message, then the ping result. The B4A sub's
		                // parameters must match this order.
		                objba.raiseEventFromDifferentThread(this, null, 0, eventName + "_onreceived", false, new Object[] {ActionMessage, WifiAvailable, WifiConnected, WifiRoaming ,  MobileAvailable, MobileConnected, MobileRoaming, NetworkInfoTypeName, PingResultResponse} );
		            }
      		        
        	  }
        	  
      	  }, intentFilter, null, new Handler(receiverThread.getLooper()));

        
    }
    
	// ------------------------------------------------------------------------------------
	// --       isConnectedToInternet
	// ------------------------------------------------------------------------------------
    public boolean isConnectedToInternet() {
    	// Uses only the active network. Having none gives false, and a network that is still
    	// connecting already counts as true.
    	boolean rc = false;
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
		if (activeNetwork != null) rc = activeNetwork.isConnectedOrConnecting();
		return rc; 
	}
	
	// ------------------------------------------------------------------------------------
	// --       ForcePing
	// ------------------------------------------------------------------------------------
    public boolean ForcePing(){
        
		// Runs on the caller's thread and ignores both PingHostOnReceive and the Wi-Fi state, so a
		// call from the main thread waits for the whole ping.
		boolean PingResultResponse=false; //set do not defined response
		if (msgDEMO.equals("")) {	//not run ping DEMO message not blank!      	        
     		    int ExitValue = -1;
      		    try {
    	    	   if (PingHost != "") {
    	    		   	if(JavaDebug) Log.d("B4A","Ping Host:" + PingHost);
    	    		    
    	    		    ExitValue = ping(PingHost);
    	    	   }
      		    } catch (IOException e) {
    	    	   System.out.println(e.getMessage());
    	    	   if (JavaDebug) Log.d("B4A", "Ping Error:" + e.getMessage());
    	    	   // Unlike onReceive, an exception returns false at once and skips the debug log
    	    	   // of the exit value.
    	    	   return false;
    	    	   
      		    } catch (InterruptedException e) {
    	    	   System.out.println(e.getMessage());
    	    	   if (JavaDebug) Log.d("B4A", "Ping Error:" + e.getMessage());
    	    	   return false;
      		    };
      		    if (JavaDebug) Log.d("B4A", "Ping:" + ExitValue);
      		 	
      		 	PingResultResponse = ExitValue == 0;
         } else {	        
        		if(JavaDebug) Log.d("B4A", "Ping not available in Demo Version." + msgDEMO);
        		pingError = "";
        		PingResult = "Ping not available in Demo Version." + msgDEMO;
        		PingResultResponse = false;
         }
    	return  PingResultResponse;
	}
	
	/**
	 * Instance switch, false by default, that gates most Logcat output. The connected and
	 * no-connectivity messages in onReceive are logged regardless.
	 */
	public boolean JavaDebug=false; //true = for use Logcat Debug
	
	
	// ------------------------------------------------------------------------------------
	// --       Version
	// ------------------------------------------------------------------------------------
    public String Version() {
        if(JavaDebug) Log.d("B4A","JAVA [Version]");
        return "1.0.1";
	}
    
	// ------------------------------------------------------------------------------------
	// --       About
	// ------------------------------------------------------------------------------------
    public String About() {
        if(JavaDebug) Log.d("B4A","JAVA [About]");
        return "WaitForInternet Library - By Sam Example (sam@mail.example)";
	}
    
	@BA.Hide
	public  String getPingStats(String pingResult) {
		// Returns null unless the output shows zero packet loss. On each other outcome it records
		// a reason in pingError instead.
		String retVal = null;
			// leading space keeps "10% packet loss" and "100% packet loss" out of this branch
			if( pingResult.contains(" 0% packet loss") ) {
				// Example trace: "rtt min/avg/max/mdev = 1.2/3.4/5.6/0.7 ms\n" gives the substring
				// "1.2/3.4/5.6/0.7" after the 8-character marker, and stats[2] is "5.6".
				int start = pingResult.indexOf("/mdev = ");
				int end   = pingResult.indexOf(" ms\n", start);
		
				pingResult = pingResult.substring(start + 8, end);
				String stats[] = pingResult.split("/");
				retVal = stats[2];
			}
			else if( pingResult.contains("100% packet loss") ) {
					pingError = "100% packet loss";
			}
			else if( pingResult.contains("% packet loss") ) {
					pingError = "partial packet loss";
			}
			else if( pingResult.contains("unknown host") ) {
					pingError = "unknown host";
			}
			else {
					pingError = "unknown error in getPingStats";
			}
			return retVal;
	}

	
	@BA.Hide
	public  int pingHostOld(String host) throws IOException,
			InterruptedException {
		// Same command as ping, but it returns only the exit code and neither reads the output nor
		// touches PingResult or pingError.
		Process p = Runtime.getRuntime().exec(new String[] {"ping", "-c", "1", host});
		p.waitFor();
		int exitCode = p.exitValue();
		p.destroy();
		return exitCode;
	}

	@BA.Hide
	public  int ping(String host) throws IOException, InterruptedException{
		
		StringBuffer echo = new StringBuffer();
		int exitValue = -1;
		Runtime runtime = Runtime.getRuntime();
		// The argument array runs ping directly without a shell, and -c 1 sends a single packet,
		// so the exit code reflects that one reply.
		Process proc = runtime.exec(new String[] {"ping", "-c", "1", host});
		proc.waitFor();
		exitValue = proc.exitValue();

		if (exitValue == 0) {
			InputStreamReader reader = new InputStreamReader(
					proc.getInputStream());
			BufferedReader buffer = new BufferedReader(reader);
			String line = "";
			while ((line = buffer.readLine()) != null) {
				echo.append(line + "\n");
			}
			// Output is read only after exit code 0. Failures never parse it.
			PingResult = getPingStats(echo.toString());
		} else if (exitValue == 1) {
				pingError = "failed, exit = 1";
				PingResult = "";
		} else {
				// Every exit code other than 0 and 1 lands here, including codes that are not 2.
				pingError = "error, exit = 2";
				PingResult = "";
		}
		proc.destroy();
		return exitValue;
	}



}
