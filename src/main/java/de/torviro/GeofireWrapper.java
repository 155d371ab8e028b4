/*
 * Connects B4A to a GeoFire index stored at a Firebase Realtime Database path. Initialize must
 * come first: it builds the reference and the GeoFire instance that every other method uses. Each
 * operation registers a listener, and the listener turns each callback into a B4A event named from
 * the lowercase prefix plus a suffix. Locations reach B4A as separate latitude and longitude
 * doubles, and errors reach it as strings.
 */
package de.torviro;

import anywheresoftware.b4a.BA;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQueryEventListener;
import com.firebase.geofire.LocationCallback;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

@BA.Version(1.0f)
@BA.ShortName("GeoFire")
public class GeofireWrapper {
    private DatabaseReference ref;
    private GeoFire gf;
    private BA ba;
    private String eventName;
    public void Initialize(BA ba, String eventName, String path){
        this.eventName = eventName.toLowerCase(BA.cul);
        this.ba = ba;
        // Uses the default Firebase app's database, so Firebase must already be set up for the
        // app.
        this.ref = FirebaseDatabase.getInstance().getReference(path);
        this.gf = new GeoFire(ref);
    }

    /**
     * The radius is in kilometres. Each call starts a new query with its own listener, and no
     * reference to the query is kept.
     */
    public void queryAtLocation(double latitude,double longitude,double km){
        GeoLocation location = new GeoLocation(latitude,longitude);
        gf.queryAtLocation(location,km).addGeoQueryEventListener(new GeoQueryEventListener() {
            @Override
            public void onKeyEntered(String key, GeoLocation location) {
                // The GeoLocation is flattened into key, latitude and longitude, so the B4A sub
                // takes three parameters.
                ba.raiseEventFromDifferentThread(this,null,0,eventName + "_onkeyentered",true,new Object[]{key,location.latitude,location.longitude});
            }

            @Override
            public void onKeyExited(String key) {
                ba.raiseEventFromDifferentThread(this,null,0,eventName + "_onkeyexited",true,new Object[]{key});
            }

            @Override
            public void onKeyMoved(String key, GeoLocation location) {
                ba.raiseEventFromDifferentThread(this,null,0,eventName + "_onkeymoved",true,new Object[]{key,location.latitude,location.longitude});
            }

            @Override
            public void onGeoQueryReady() {
                // Fired once the initial results are loaded. It carries no arguments.
                ba.raiseEventFromDifferentThread(this,null,0,eventName + "_ongeoqueryready",true,new Object[]{});
            }

            @Override
            public void onGeoQueryError(DatabaseError error) {
                ba.raiseEventFromDifferentThread(this,null,0,eventName + "_ongeoqueryerror",true,new Object[]{error.toString()});
            }
        });
    }

    public void setLocation(String key,double latitude,double longitude){
        GeoLocation location = new GeoLocation(latitude,longitude);
        gf.setLocation(key, location, new GeoFire.CompletionListener() {
            @Override
            public void onComplete(String key, DatabaseError error) {
                // "OK" marks success. Otherwise the sub receives the error's text, so it must
                // compare against "OK" to tell the two apart.
                String err ="OK";
                if(error!=null){
                    err = error.toString();
                }
                ba.raiseEventFromDifferentThread(this,null,0,eventName + "_onlocationset",true,new Object[]{key,err});
            }
        });
    }

    public void getLocation(String key){
        gf.getLocation(key, new LocationCallback() {
            @Override
            public void onLocationResult(String key, GeoLocation location) {
                // GeoFire passes a null location when nothing is stored under the key.
                if (location == null) {
                    // A missing key raises _oncancelled, the same event as a database error, with
                    // a message naming the key.
                    ba.raiseEventFromDifferentThread(this,null,0,eventName + "_oncancelled",true,new Object[]{key,"There is no location for key " + key});
                    return;
                }
                ba.raiseEventFromDifferentThread(this,null,0,eventName + "_onlocation",true,new Object[]{key,location.latitude,location.longitude});
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // Reports the key that was requested together with the error text.
                ba.raiseEventFromDifferentThread(this,null,0,eventName + "_oncancelled",true,new Object[]{key,error.toString()});
            }
        });
    }
}
