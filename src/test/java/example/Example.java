/*
 * Runs each library once in turn (connectivity and ping, overlay, GeoFire, map ripple, upload) and
 * prints the results instead of asserting them. Each step that waits for an event uses await,
 * because results come through the main looper that await idles. The event list is never cleared
 * here, so where an earlier event of the same name could match, the await names further values to
 * single out the one it means.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import anywheresoftware.b4a.BA;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.velreria.waitforinternet;

import de.torviro.DebugOverlayWrapper;
import de.torviro.GeofireWrapper;
import de.torviro.MapRippleWrapper;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import selvotra.com.upload.upload;
import uploadreceiver.UploadReceiver;

/**
 * Plays a B4A app that uses the five libraries: it makes a BA with itself as the subs, calls every job on sample
 * input and prints each event it gets. Started on its own (see README); surefire leaves it out of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Example extends App {

    @Test
    public void run() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // This object's sub methods, inherited from App, receive every event below.
        BA ba = new BA(context, this);

        System.out.println("== WaitForInternet");
        waitforinternet wfi = new waitforinternet();
        wfi.PingHost = "localhost";
        wfi.Initialize(ba, "wfi");
        // The system's broadcast when Wi-Fi connects.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // Making Wi-Fi the active network as well is what lets isConnectedToInternet print true.
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
        await("wfi_onreceived");
        System.out.println("isConnectedToInternet: " + wfi.isConnectedToInternet());
        // Concatenation runs left to right, so PingResult is read after ForcePing has set it.
        System.out.println("ForcePing localhost: " + wfi.ForcePing() + ", PingResult " + wfi.PingResult);
        wfi.PingHost = "no such host";
        // pingError is static and is read after the failed ping has set it.
        System.out.println("ForcePing 'no such host': " + wfi.ForcePing() + ", pingError " + waitforinternet.pingError);
        System.out.println("Version: " + wfi.Version() + ", About: " + wfi.About());

        System.out.println("== DebugOverlay");
        DebugOverlayWrapper dbg = new DebugOverlayWrapper();
        dbg.Initialize(ba, "dbg", 200);
        dbg.log("a");
        dbg.enqueueMessage("b %d", 7);
        ShadowWindowManagerImpl windows = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        // As in the overlay test, the first view in the shadow window manager is the overlay.
        TextView overlay = (TextView) windows.getViews().get(0);
        System.out.println("overlay, " + overlay.getLayoutParams().height + " high, shows: " + overlay.getText());
        dbg.clear();
        System.out.println("overlay after clear shows: '" + overlay.getText() + "'");

        System.out.println("== GeoFire");
        GeofireWrapper geo = new GeofireWrapper();
        geo.Initialize(ba, "geo", "places");
        // Paris starts far outside the later query circle; only the last write's OK is awaited
        // before reading.
        geo.setLocation("berlin", 52.52, 13.405);
        geo.setLocation("potsdam", 52.39, 13.065);
        geo.setLocation("paris", 48.857, 2.352);
        await("geo_onlocationset", "paris");
        geo.getLocation("potsdam");
        await("geo_onlocation");
        // Berlin and Potsdam lie inside the radius of 50 around Berlin, so they enter and the
        // ready event follows.
        geo.queryAtLocation(52.52, 13.405, 50);
        await("geo_ongeoqueryready");
        geo.setLocation("berlin", 52.51, 13.39);
        await("geo_onkeymoved");
        geo.setLocation("potsdam", 48.86, 2.35);
        await("geo_onkeyexited");
        geo.setLocation("paris", 52.45, 13.3);
        // The entered event is awaited by key, since the entered events for Berlin and Potsdam are
        // still in the list.
        await("geo_onkeyentered", "paris");

        System.out.println("== MapRipple");
        MapRippleWrapper rip = new MapRippleWrapper();
        rip.Initialize(ba, "rip", new GoogleMap(), new LatLng(52.52, 13.405));
        // These settings reach the MapRipple object; only its running flag is printed.
        rip.setTransparency(0.5f);
        rip.setDistance(2000);
        rip.setNumberOfRipples(3);
        rip.setFillColor(Color.BLUE);
        rip.setStrokeColor(Color.BLACK);
        rip.setStrokewidth(10);
        rip.setRippleDuration(12000);
        rip.setDurationBetweenTwoRipples(4000);
        rip.startRippleMapAnimation();
        System.out.println("after start, isAnimationRunning: " + rip.isAnimationRunning());
        rip.stopRippleMapAnimation();
        System.out.println("after stop, isAnimationRunning: " + rip.isAnimationRunning());

        System.out.println("== upload");
        // A local receiver on its own port takes the upload; its port goes into the URL.
        UploadReceiver receiver = UploadReceiver.start();
        File file = File.createTempFile("photo", ".jpg");
        byte[] bytes = new byte[5000];
        // Seed 1 makes the 5000 bytes the same on every run.
        new Random(1).nextBytes(bytes);
        Files.write(file.toPath(), bytes);
        upload upl = new upload();
        upl.Initialize(ba, "upl");
        System.out.println("About: " + upl.About());
        // The horizontal style gives a determinate bar whose progress can be read.
        ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        TextView label = new TextView(context);
        upl.doFileUpload(ba, bar, label, file.getPath(), "http://localhost:" + receiver.port() + "/upload");
        // Awaits the first upl_sendfile, then the hiding event with false. One more idle then
        // applies view changes still queued before the bar and label are read.
        await("upl_sendfile");
        await("upl_statusvisible", false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("bar at " + bar.getProgress() + ", label '" + label.getText() + "', both hidden: "
                + (bar.getVisibility() != android.view.View.VISIBLE && label.getVisibility() != android.view.View.VISIBLE));
        upl.UploadKill(ba);
        // A path that does not exist, with no bar or label, ends in the Error! event.
        upl.doFileUpload(ba, null, null, file.getPath() + ".missing", "http://localhost:" + receiver.port() + "/upload");
        await("upl_sendfile", "Error!");
        receiver.stop();
    }
}
