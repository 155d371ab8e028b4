package de.torviro;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

import com.arsy.maps_library.MapRipple;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

@BA.Version(1.0f)
@BA.ShortName("MapRipple")
@BA.Author("Max Example (wrapper)")
public class MapRippleWrapper extends AbsObjectWrapper<MapRipple> {
    private String eventName;
    private BA ba;

    public void Initialize(BA ba,String eventName,GoogleMap map,LatLng position){
        this.eventName = eventName.toLowerCase(BA.cul);
        this.ba = ba;
        // The ripple is bound to the given map and centred on position.
        MapRipple go = new MapRipple(map,position,ba.context);

        eventName.toLowerCase(BA.cul);

        // Every other method works through getObject, so none of them can be used before
        // Initialize.
        setObject(go);
    }

    public void setTransparency(float transparency){
        // The with-methods' return values are ignored. These setters rely on each call changing
        // the wrapped object itself.
        getObject().withTransparency(transparency);
    }

    public void setDistance(double distance){
        getObject().withDistance(distance);
    }

    public void setNumberOfRipples(int x){
        getObject().withNumberOfRipples(x);
    }

    public void setFillColor(int x){
        getObject().withFillColor(x);
    }

    public void setStrokeColor(int x){
        getObject().withStrokeColor(x);
    }

    public void setStrokewidth(int x){
        getObject().withStrokewidth(x);
    }

    public void setDurationBetweenTwoRipples(long x){
        getObject().withDurationBetweenTwoRipples(x);
    }

    public boolean isAnimationRunning(){
        return getObject().isAnimationRunning();
    }

    public void setRippleDuration(long x){
        getObject().withRippleDuration(x);
    }

    public void startRippleMapAnimation(){
        getObject().startRippleMapAnimation();
    }
    public void stopRippleMapAnimation(){
        getObject().stopRippleMapAnimation();
    }
}
