/*
 * Tests the waitforinternet library under Robolectric. Each test sets the shadow
 * ConnectivityManager's Wi-Fi, mobile or active network and builds a BA on the application with an
 * App as the subs. It then either sends a CONNECTIVITY_ACTION broadcast or calls the library
 * directly. A broadcast ends in a wfi_onreceived event, which App records as the event name, the
 * action, six radio flags (available, connected and roaming for Wi-Fi, then mobile), a text and
 * the ping outcome. Ping results are read from the instance's PingResult field, and failures from
 * the static pingError, which every instance shares.
 */
package com.velreria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import anywheresoftware.b4a.BA;

import example.App;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class waitforinternetTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    private final App app = new App();
    /**
     * A fresh instance per test, since JUnit makes a new test object for each test method.
     */
    private final waitforinternet wfi = new waitforinternet();

    /** A network as the system reports it, with its type's name. */
    private static NetworkInfo network(int type, String name, NetworkInfo.DetailedState state) {
        // IDLE gives an unavailable network in the DISCONNECTED state. Any other detailed state is
        // available and takes the State of the same name, e.g. CONNECTING gives State.CONNECTING.
        // A detailed state with no State of that name, such as AUTHENTICATING, makes valueOf
        // throw.
        NetworkInfo info = ShadowNetworkInfo.newInstance(state, type, 0, state != NetworkInfo.DetailedState.IDLE,
                NetworkInfo.State.valueOf(state == NetworkInfo.DetailedState.IDLE ? "DISCONNECTED" : state.name()));
        // newInstance takes no type name, so it is set by reflection; the receiver's text shows
        // it, as in "Network WIFI connected".
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }

    /**
     * Puts the action on the caller's intent, changing it, so tests pass only extras. Returns the
     * recorded entry: name, action, six flags, text and ping outcome, at indexes 0 to 9.
     */
    private List<Object> broadcast(Intent intent) throws InterruptedException {
        context.sendBroadcast(intent.setAction(ConnectivityManager.CONNECTIVITY_ACTION));
        return app.await("wfi_onreceived");
    }

    @Test
    public void initializeRaisesOnInitializedAtOnceThenListens() {
        // The upper-case prefix "WFI" still reaches wfi_oninitialized, so the library lowercases
        // the event name; the event is already in the list before any looper idling.
        wfi.Initialize(new BA(context, app), "WFI");
        assertEquals(List.of(List.of("wfi_oninitialized")), app.events);
        // Initialize again (as a new activity does) replaces the receiver.
        wfi.Initialize(new BA(context, app), "wfi");
        // After a second Initialize there is exactly one receiver for the action, so the first one
        // does not stay registered beside the new one.
        assertEquals(1, shadowOf(context).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).size());
    }

    @Test
    public void broadcastWithWifiRaisesOnReceivedAndPingsHost() throws Exception {
        NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, "WIFI", NetworkInfo.DetailedState.CONNECTED);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
                network(ConnectivityManager.TYPE_MOBILE, "MOBILE", NetworkInfo.DetailedState.IDLE));
        // The host is set before Initialize, and PingHostOnReceive is left as it is, so the
        // broadcast triggers a ping.
        wfi.PingHost = "localhost";
        wfi.Initialize(new BA(context, app), "wfi");
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
        // The receiver pings off the main thread: the ping ends while this, the main thread, sleeps.
        for (int i = 0; i < 100 && "".equals(wfi.PingResult); i++) Thread.sleep(100);
        assertNotEquals("", wfi.PingResult);
        // Mobile is IDLE, so it counts as neither available nor connected. The flags read true,
        // true, false for Wi-Fi and false, false, false for mobile, and the last value is the
        // ping's success.
        assertEquals(Arrays.asList("wfi_onreceived", ConnectivityManager.CONNECTIVITY_ACTION, true, true, false,
                false, false, false, "Network WIFI connected", true), app.await("wfi_onreceived"));
    }

    @Test
    public void broadcastOnADeviceWithoutWifiOrMobileRadio() throws Exception {
        // With no NetworkInfo for either type, all six radio flags must come out false.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        wfi.Initialize(new BA(context, app), "wfi");
        // subList(2, 8) picks indexes 2 to 7, the six flags, skipping the name and the action.
        assertEquals(Arrays.asList(false, false, false, false, false, false), broadcast(new Intent().putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true)).subList(2, 8));
    }

    @Test
    public void noPingWhenPingHostOnReceiveIsOffAndTextForNoNetwork() throws Exception {
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                network(ConnectivityManager.TYPE_WIFI, "WIFI", NetworkInfo.DetailedState.CONNECTING));
        wfi.PingHost = "localhost";
        // The host is set but pinging on receive is off, so pingOk must be false.
        wfi.PingHostOnReceive = false;
        wfi.Initialize(new BA(context, app), "wfi");
        // The shadow's Wi-Fi is CONNECTING, so Wi-Fi reads available but not connected.
        // EXTRA_NO_CONNECTIVITY makes the text the no-connectivity message.
        List<Object> received = broadcast(new Intent().putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, network(ConnectivityManager.TYPE_MOBILE, "MOBILE", NetworkInfo.DetailedState.IDLE)));
        assertEquals(Arrays.asList(true, false, "There's no network connectivity", false),
                Arrays.asList(received.get(2), received.get(3), received.get(8), received.get(9)));
    }

    @Test
    public void isConnectedToInternetFollowsTheActiveNetwork() {
        wfi.Initialize(new BA(context, app), "wfi");
        // A CONNECTING active network already counts as connected, while no active network at all
        // gives false.
        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, "WIFI", NetworkInfo.DetailedState.CONNECTING));
        assertTrue(wfi.isConnectedToInternet());
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(wfi.isConnectedToInternet());
    }

    @Test
    public void forcePingRunsThePing() {
        wfi.Initialize(new BA(context, app), "wfi");
        wfi.PingHost = "localhost";
        // The assertion message is PingResult itself, so an unexpected value shows in the failure
        // report; a non-number would make parseDouble throw.
        assertTrue(wfi.ForcePing());
        assertTrue(wfi.PingResult, Double.parseDouble(wfi.PingResult) >= 0);
        // An unknown host makes ForcePing return false, set the shared pingError and reset
        // PingResult to empty.
        wfi.PingHost = "no such host";
        assertFalse(wfi.ForcePing());
        assertEquals("error, exit = 2", waitforinternet.pingError);
        assertEquals("", wfi.PingResult);
        // An empty host also makes ForcePing return false.
        wfi.PingHost = "";
        assertFalse(wfi.ForcePing());
    }

    @Test
    public void getPingStatsReadsEachOutcome() {
        // From min/avg/max/mdev = 0.052/0.061/0.087/0.014 the result is the third figure, 0.087,
        // the maximum. getPingStats needs no Initialize.
        assertEquals("0.087", wfi.getPingStats("1 packets transmitted, 1 received, 0% packet loss, time 0ms\n"
                + "rtt min/avg/max/mdev = 0.052/0.061/0.087/0.014 ms\n"));
        // Each failing output gives null and leaves its reason in pingError: all packets lost,
        // some lost, unknown host, and empty output.
        String[][] failures = {
            {"1 packets transmitted, 0 received, 100% packet loss, time 0ms\n", "100% packet loss"},
            {"4 packets transmitted, 3 received, 25% packet loss, time 3ms\n", "partial packet loss"},
            {"ping: unknown host nowhere\n", "unknown host"},
            {"", "unknown error in getPingStats"},
        };
        for (String[] failure : failures) {
            assertNull(wfi.getPingStats(failure[0]));
            assertEquals(failure[1], waitforinternet.pingError);
        }
    }

    @Test
    public void versionAndAbout() {
        assertEquals("1.0.1", wfi.Version());
        assertEquals("WaitForInternet Library - By Sam Example (sam@mail.example)", wfi.About());
    }
}
