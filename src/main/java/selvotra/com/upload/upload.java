/*
 * Uploads one file to a URL as a multipart/form-data POST on a background AsyncTask and reports to
 * the B4A program through raised events. Initialize must run first, since it stores the BA and the
 * event prefix that every event name is built from. doFileUpload resets the optional progress bar
 * and label and starts a FileUpload task, which streams the file, publishes percentages that
 * update the views and raise _statusupload and _statusvisible, and raises _sendfile for each
 * nonempty response line or "Error!" on failure. The shared connection field lets UploadKill
 * disconnect a running upload.
 */
package selvotra.com.upload;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import anywheresoftware.b4a.BA;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

@BA.Author("Sam Rivers")
@BA.ShortName("upload")
@BA.Version(1.30f)
public class upload {
	
	public static boolean B4A_log = false; //if true, Log messages will be shown in the Logcat window.
	/**
	 * Lowercased prefix; event names are this plus a suffix such as "_sendfile".
	 */
	private String _eventName; 
	private BA objba;
	/**
	 * Set by the running task and cleared when it finishes, so it is non-null only while an upload
	 * is in progress.
	 */
	private HttpURLConnection connection;

		public String About() {
			return "Copyright \ufffd 2017 by Sam Rivers";
		}

		/**
		 * Initializes the object.
		 */
		public void Initialize(BA ba, String eventName) {
			if (B4A_log)BA.Log("Initialize UploadFile library");
			// Lowercasing with BA.cul makes every built name lowercase, e.g. "Up" gives
			// "up_sendfile".
			_eventName = eventName.toLowerCase(BA.cul);
			objba = ba;
		}
		
		/**
		 * Each call starts its own task, and all tasks write the single connection field.
		 */
		public void doFileUpload(final BA ba, ProgressBar B4progressBar, TextView B4progressLabel, String fileName, String urlTo) {
			if (B4progressBar != null) {
				SetB4progressBar(B4progressBar, 0);
			}
			if (B4progressLabel != null) {
				SetB4progressLabel(B4progressLabel, 0);
			}
			// execute() runs doInBackground on a worker thread, so this returns before the upload
			// completes.
			new FileUpload(B4progressBar, B4progressLabel, new File(fileName), urlTo).execute();
		}
		
		/**
		 * If no upload is running, connection is null and the resulting exception is swallowed,
		 * so no events are raised.
		 */
		public void UploadKill(final BA ba){
			try {	if (B4A_log) BA.Log("UploadKill");
					connection.disconnect();
					objba.raiseEvent(this, _eventName + "_sendfile", "Upload Canceled");
					objba.raiseEventFromUI(this, _eventName + "_statusvisible", false, "");
				} 
			catch (Exception e) {	}
		}
		
		/**
		 * progress is a percentage from 0 to 100.
		 */
		private void SetB4progressBar(ProgressBar B4progressBar, int progress) {
			if (B4progressBar != null){
				B4progressBar.setVisibility(View.VISIBLE);
				B4progressBar.setProgress(progress);
			}	
		}
		
		private void SetB4progressLabel(TextView B4progressLabel, int progress) {
			if (B4progressLabel != null){
				B4progressLabel.setVisibility(View.VISIBLE);
				// For example, 42 is shown as "42 %".
				B4progressLabel.setText(String.valueOf(progress)+" %");
				}
		}
		
		/**
		 * doInBackground runs off the UI thread, while onProgressUpdate and onPostExecute run on
		 * it, which is why the views are touched only there.
		 */
		class FileUpload extends AsyncTask<Void, Integer, Void> {
		    private String url;
			private File file;
			private ProgressBar Progress_Bar;
			private TextView Label;

			public FileUpload(ProgressBar Progress_Bar, TextView Label, File file, String url){
				this.url = url;
				this.file = file;
				this.Progress_Bar = Progress_Bar;
				this.Label = Label;
			}

			@Override
			protected void onPreExecute() {
			}
			 
			@Override
			protected Void doInBackground(Void... params) {
				// This is a static setting, so it applies to every HttpURLConnection in the
				// process.
				HttpURLConnection.setFollowRedirects(false);
				
				try {

					// The connection is held in a field of this object so its UploadKill can
					// disconnect it. The field is cleared when the upload ends.
					connection = (HttpURLConnection) new URL(url).openConnection();
					
					connection.setRequestMethod("POST");

					String twoHyphens = "--";
					String boundary = "---------------------------boundary";
					
					// Closing delimiter that ends the multipart body after the file bytes.
					String endBoundary = "\r\n" + twoHyphens
								+ boundary + twoHyphens + "\r\n";

					connection.setRequestProperty("Content-Type","multipart/form-data; boundary=" + boundary);
					connection.setDoOutput(true);
					
					
			        String myContent = "";      
			        // An empty "metadata" form field sent ahead of the file part.
			        String metaPart = twoHyphens + boundary + "\r\n" +
			                "Content-Disposition: form-data; name=\"metadata\"\r\n\r\n" +
			                myContent + "\r\n";
			        
			        String header = metaPart + twoHyphens + boundary + "\r\n"
							+ "Content-Disposition: form-data; name=\"uploaded_file\"; filename=\""
							+ file.getName()
							+ "\""
							+ "\r\n"
							+ "Content-Type: application/octet-stream\r\n"
							+ "Content-Transfer-Encoding: binary" + "\r\n";
			        
					long contentLength = file.length();
					contentLength += endBoundary.length();
					
					header += "Content-length: " + contentLength + "\r\n\r\n";
					
					// The total is header chars plus file bytes plus endBoundary chars. For a
					// 1000-byte file with an H-char header and an E-char end boundary, the total
					// is H + 1000 + E.
					long fullLength = contentLength + header.length();

					connection.setRequestProperty("Content-length", "" + fullLength);
	
					// With fixed-length streaming the body is not buffered, and the bytes written
					// below must add up to exactly fullLength.
					connection.setFixedLengthStreamingMode((int) fullLength);
	
					connection.connect();  
					
					DataOutputStream request = new DataOutputStream(connection.getOutputStream());
					// writeBytes emits one byte per char, which keeps it in step with
					// header.length() in the count above.
					request.writeBytes(header);				
					request.flush();

					byte[] Bytes = new byte[1024];
					int iBytesRead;
					int finished = 0; 
					try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(file))) {

						while ((iBytesRead = in.read(Bytes)) != -1) {
							request.write(Bytes, 0, iBytesRead);
							request.flush();
						
							finished += iBytesRead;
							// Float division avoids integer truncation. For example, 512 of 2048
							// bytes gives 25, where int division would give 0.
							publishProgress((int) ((finished / (float) file.length()) * 100));
						}
					}
					
					request.writeBytes(endBoundary);

					request.flush();		            
					request.close();

					// The response is read only after the request stream is closed.
					BufferedReader reader =new BufferedReader(	new InputStreamReader(connection.getInputStream()));

					String line;

					while ((line = reader.readLine()) != null) {
						if (line.length() != 0){
							if (B4A_log)BA.Log(line);
							objba.raiseEventFromUI(this, _eventName + "_sendfile", line);
						}
					}

					// Clearing the field makes a later UploadKill find null and raise nothing.
					if (connection != null) {
						connection.disconnect();
						connection = null;
					}
					objba.raiseEventFromUI(this, _eventName + "_statusvisible", false, "");
					if (B4A_log)BA.Log("Disconnect!");

				} 
				catch (Exception e) {
					if (B4A_log)BA.Log("Exception!");
					objba.raiseEventFromUI(this, _eventName + "_sendfile", "Error!");
					objba.raiseEventFromUI(this, _eventName + "_statusvisible", false, "");
					if (connection != null) {
						connection.disconnect();
						connection = null;
					}
					objba.raiseEventFromUI(this, _eventName + "_statusvisible", false, "");
					if (B4A_log)BA.Log("Disconnect!");
				}
				 
				catch (Throwable e) {
					if (connection != null) {
						connection.disconnect();
						connection = null;
					}
					objba.raiseEventFromUI(this, _eventName + "_statusvisible", false, "");
					if (B4A_log)BA.Log("Disconnect!");
				}
				
				return null;
			}
			
			@Override
			protected void onProgressUpdate(Integer... values) {
				if (Progress_Bar != null){
				// values[0] is the percentage passed to publishProgress.
				SetB4progressBar(Progress_Bar, values[0]); 	
				}
				
				if (Label != null){
				SetB4progressLabel(Label, values[0]); 
				}
				
				String percentCompleted = String.valueOf(values[0]);
				
				// The same percentage, as a string, goes to _statusupload and to _statusvisible
				// with true.
				objba.raiseEvent(this, _eventName + "_statusupload", percentCompleted);
				objba.raiseEventFromUI(this, _eventName + "_statusvisible", true, percentCompleted);

			}

			@Override
			protected void onPostExecute(Void unused) {
				// Runs after doInBackground returns, on success or failure, and hides the views.
				if (B4A_log)BA.Log("the biscuit Upload");
				if (Progress_Bar != null){
					Progress_Bar.setVisibility(View.INVISIBLE);	
					}
				if (Label != null){
					Label.setVisibility(View.INVISIBLE);	
					}
				objba.raiseEventFromUI(this, _eventName + "_statusvisible", false, "");
			}
			
			
		
			public void onCancel(DialogInterface dialog) {
				// cancel(true) interrupts the worker thread; the views are hidden here because
				// AsyncTask skips onPostExecute for a cancelled task.
				cancel(true);
				if (B4A_log)BA.Log("cancel");
				if (Progress_Bar != null){
					Progress_Bar.setVisibility(View.INVISIBLE);	
				}
				if (Label != null){
					Label.setVisibility(View.INVISIBLE);	
				}
				objba.raiseEventFromUI(this, _eventName + "_statusvisible", false, "");
			}  
		
		}
		
}
