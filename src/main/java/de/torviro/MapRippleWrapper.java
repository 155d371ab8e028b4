/*
 * Exposes MapRipple, a ripple animation drawn on a Google Map, to B4A. Initialize builds the
 * ripple for a map and position and stores it as the wrapped object. Each setter passes its value
 * to the matching with method, and the remaining methods start the animation, stop it or report
 * whether it is running. The lowercase event prefix is stored, but no method raises events.
 */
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
        // Every other method works through getObject, so none of them can be used before
        // Initialize.
        setObject(new MapRipple(map,position,ba.context));
    }

    public void setTransparency(float transparency){
        // The chained return value of the with call is discarded. The setting is kept on the
        // wrapped object itself.
        getObject().withTransparency(transparency);
    }

    public void setDistance(double distance){
        getObject().withDistance(distance);
    }

    public void setNumberOfRipples(int numberOfRipples){
        getObject().withNumberOfRipples(numberOfRipples);
    }

    public void setFillColor(int fillColor){
        getObject().withFillColor(fillColor);
    }

    public void setStrokeColor(int strokeColor){
        getObject().withStrokeColor(strokeColor);
    }

    public void setStrokewidth(int strokeWidth){
        getObject().withStrokewidth(strokeWidth);
    }

    public void setDurationBetweenTwoRipples(long durationBetweenTwoRipples){
        getObject().withDurationBetweenTwoRipples(durationBetweenTwoRipples);
    }

    public boolean isAnimationRunning(){
        return getObject().isAnimationRunning();
    }

    public void setRippleDuration(long rippleDuration){
        getObject().withRippleDuration(rippleDuration);
    }

    /**
     * Uses whatever settings were applied before this call.
     */
    public void startRippleMapAnimation(){
        getObject().startRippleMapAnimation();
    }
    public void stopRippleMapAnimation(){
        getObject().stopRippleMapAnimation();
    }
}
