/*
 * Serves as the subs object that a BA calls. Each public method has the name of an event a library
 * raises and records it through got as one list, the event name followed by its values, printed as
 * it arrives. Tests read events directly, wait with await, or pick events by name with named. They
 * clear the list when an earlier entry could be mistaken for a later one. A sub's parameters must
 * fit the values the library passes, since the BA calls it by name through reflection.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The B4A app's subs: each event that a library raises is kept with its values and printed. */
public class App {
    public final List<List<Object>> events = new ArrayList<>();

    private void got(String event, Object... values) {
        // The name goes first, so an entry equals List.of(name, values...) in assertions.
        List<Object> e = new ArrayList<>(List.of(event));
        e.addAll(Arrays.asList(values));
        events.add(e);
        System.out.println("event " + event + Arrays.toString(values));
    }

    public void wfi_oninitialized() { got("wfi_oninitialized"); }

    public void wfi_onreceived(String action, boolean wifiAvailable, boolean wifiConnected, boolean wifiRoaming,
            boolean mobileAvailable, boolean mobileConnected, boolean mobileRoaming, String text, boolean pingOk) {
        got("wfi_onreceived", action, wifiAvailable, wifiConnected, wifiRoaming, mobileAvailable, mobileConnected,
                mobileRoaming, text, pingOk);
    }

    public void geo_onlocationset(String key, String result) { got("geo_onlocationset", key, result); }

    public void geo_onlocation(String key, double latitude, double longitude) { got("geo_onlocation", key, latitude, longitude); }

    public void geo_oncancelled(String key, String error) { got("geo_oncancelled", key, error); }

    public void geo_onkeyentered(String key, double latitude, double longitude) { got("geo_onkeyentered", key, latitude, longitude); }

    public void geo_onkeymoved(String key, double latitude, double longitude) { got("geo_onkeymoved", key, latitude, longitude); }

    public void geo_onkeyexited(String key) { got("geo_onkeyexited", key); }

    public void geo_ongeoqueryready() { got("geo_ongeoqueryready"); }

    public void geo_ongeoqueryerror(String error) { got("geo_ongeoqueryerror", error); }

    public void upl_statusupload(String percent) { got("upl_statusupload", percent); }

    public void upl_statusvisible(boolean visible, String percent) { got("upl_statusvisible", visible, percent); }

    public void upl_sendfile(String line) { got("upl_sendfile", line); }

    /** Runs the main thread's queue until the event (with these first values) has come; ten seconds at most. */
    public List<Object> await(Object... event) throws InterruptedException {
        // Each round idles the main looper so that events posted to it are delivered, then looks
        // again. Rounds are 10 ms apart until 10 s have passed.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            for (List<Object> e : events) {
                // An entry matches when its first values equal all the given ones:
                // await("geo_onlocationset", "berlin") matches [geo_onlocationset, berlin, OK].
                // The earliest match in the list wins.
                if (e.subList(0, Math.min(e.size(), event.length)).equals(Arrays.asList(event))) return e;
            }
        }
        throw new AssertionError("no event " + Arrays.toString(event) + " in " + events);
    }

    /** The events of that name, in the order they came. */
    public List<List<Object>> named(String event) {
        List<List<Object>> found = new ArrayList<>();
        for (List<Object> e : events) if (e.get(0).equals(event)) found.add(e);
        return found;
    }
}
