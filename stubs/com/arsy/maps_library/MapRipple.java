/*
 * Stand-in for the MapRipple library (not served by any registry; it draws on Google Maps, whose renderer needs
 * Google Play services): keeps its settings and whether the animation runs, and draws nothing.
 */
package com.arsy.maps_library;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

public class MapRipple {
    private final GoogleMap map;
    private final LatLng position;
    private float transparency;
    private double distance;
    private int numberOfRipples;
    private int fillColor;
    private int strokeColor;
    private int strokeWidth;
    private long durationBetweenTwoRipples;
    private long rippleDuration;
    private boolean animationRunning;

    public MapRipple(GoogleMap map, LatLng position, Context context) {
        this.map = map;
        this.position = position;
    }

    public MapRipple withTransparency(float transparency) {
        this.transparency = transparency;
        return this;
    }

    public MapRipple withDistance(double distance) {
        this.distance = distance;
        return this;
    }

    public MapRipple withNumberOfRipples(int numberOfRipples) {
        this.numberOfRipples = numberOfRipples;
        return this;
    }

    public MapRipple withFillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    public MapRipple withStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        return this;
    }

    public MapRipple withStrokewidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    public MapRipple withDurationBetweenTwoRipples(long duration) {
        this.durationBetweenTwoRipples = duration;
        return this;
    }

    public MapRipple withRippleDuration(long duration) {
        this.rippleDuration = duration;
        return this;
    }

    public boolean isAnimationRunning() {
        return animationRunning;
    }

    /**
     * The library's start also schedules the ripples drawn on the map. Here only the flag changes,
     * so isAnimationRunning reflects nothing but the last start or stop call.
     */
    public void startRippleMapAnimation() {
        animationRunning = true;
    }

    public void stopRippleMapAnimation() {
        animationRunning = false;
    }
}
