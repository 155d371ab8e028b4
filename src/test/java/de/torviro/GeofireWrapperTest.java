/*
 * Tests GeofireWrapper on FirebaseDatabase as the test classpath provides it. setLocation writes a
 * key, getLocation reads it back, and queryAtLocation watches a circle; each answer arrives as a
 * geo_ event that App records. Initialize takes the database path, and each test writes under its
 * own path prefix. The stored helper waits for a write's OK and then clears the events, so later
 * awaits see only what follows.
 */
package de.torviro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import anywheresoftware.b4a.BA;

import com.firebase.geofire.core.GeoHash;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import example.App;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GeofireWrapperTest {
    private final App app = new App();
    private final BA ba = new BA(RuntimeEnvironment.getApplication(), app);

    private GeofireWrapper geo(String path) {
        GeofireWrapper geo = new GeofireWrapper();
        geo.Initialize(ba, "Geo", path);
        return geo;
    }

    private void stored(GeofireWrapper geo, String key, double latitude, double longitude) throws InterruptedException {
        geo.setLocation(key, latitude, longitude);
        app.await("geo_onlocationset", key, "OK");
        // Clearing matters because await returns the first matching entry, which could otherwise
        // be an older event.
        app.events.clear();
    }

    @Test
    public void wrappersOnOnePathSeeTheSameLocations() throws Exception {
        stored(geo("g1/places"), "berlin", 52.52, 13.405);
        // A new wrapper on the same path reads what another wrapper wrote.
        geo("g1/places").getLocation("berlin");
        assertEquals(List.of("geo_onlocation", "berlin", 52.52, 13.405), app.await("geo_onlocation"));
        geo("g1/places").getLocation("paris");
        // An unknown key ends in geo_oncancelled for that key rather than geo_onlocation.
        assertEquals("geo_oncancelled", app.await("geo_oncancelled", "paris").get(0));
        app.events.clear();
        // Querying a path with nothing stored yields only the ready event, with no key entered.
        geo("g1/elsewhere").queryAtLocation(52.52, 13.405, 10);
        app.await("geo_ongeoqueryready");
        assertEquals(List.of(List.of("geo_ongeoqueryready")), app.events);
    }

    @Test
    public void setLocationStoresGeohashAndCoordinates() throws Exception {
        stored(geo("g2/places"), "berlin", 52.52, 13.405);
        // A one-element array lets the anonymous listener hand the value back.
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference("g2/places").child("berlin").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Idling the main looper delivers the listener's callback before the value is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The stored value is a map of g, the point's geohash, and l, the latitude and longitude
        // list.
        assertEquals(Map.of("g", new GeoHash(52.52, 13.405).getGeoHashString(), "l", List.of(52.52, 13.405)), value[0]);
    }

    @Test
    public void queryReportsKeysEnteringMovingAndLeavingTheCircle() throws Exception {
        GeofireWrapper geo = geo("g4/places");
        stored(geo, "berlin", 52.52, 13.405);
        stored(geo, "potsdam", 52.39, 13.065);
        stored(geo, "hamburg", 53.55, 9.99);
        // Potsdam lies roughly 27 km from the centre and Hamburg roughly 255 km, so with radius 50
        // only Berlin and Potsdam enter.
        geo.queryAtLocation(52.52, 13.405, 50);
        app.await("geo_ongeoqueryready");
        // The two entered events may come in either order, so the first two entries are compared
        // as a set; the third entry is the ready event.
        assertEquals(Set.of(List.of("geo_onkeyentered", "berlin", 52.52, 13.405), List.of("geo_onkeyentered", "potsdam", 52.39, 13.065)),
                app.events.stream().limit(2).collect(Collectors.toSet()));
        assertEquals(3, app.events.size());
        // Moving a key within the circle raises moved, moving one out (to Paris) raises exited,
        // and moving one in raises entered.
        geo.setLocation("berlin", 52.51, 13.39);
        assertEquals(List.of("geo_onkeymoved", "berlin", 52.51, 13.39), app.await("geo_onkeymoved"));
        geo.setLocation("potsdam", 48.86, 2.35);
        assertEquals(List.of("geo_onkeyexited", "potsdam"), app.await("geo_onkeyexited"));
        geo.setLocation("hamburg", 52.45, 13.3);
        assertEquals(List.of("geo_onkeyentered", "hamburg", 52.45, 13.3), app.await("geo_onkeyentered", "hamburg"));
    }
}
