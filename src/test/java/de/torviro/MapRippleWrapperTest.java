/*
 * Checks the ripple animation's running state as read through MapRippleWrapper: false before
 * start, true after startRippleMapAnimation and false again after stopRippleMapAnimation.
 */
package de.torviro;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import anywheresoftware.b4a.BA;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import example.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapRippleWrapperTest {
    @Test
    public void animationRunsFromStartToStop() {
        MapRippleWrapper rip = new MapRippleWrapper();
        // A plain new GoogleMap is enough here, because the MapRipple built for these tests only
        // stores it.
        rip.Initialize(new BA(RuntimeEnvironment.getApplication(), new App()), "rip", new GoogleMap(), new LatLng(52.52, 13.405));
        assertFalse(rip.isAnimationRunning());
        rip.startRippleMapAnimation();
        assertTrue(rip.isAnimationRunning());
        rip.stopRippleMapAnimation();
        assertFalse(rip.isAnimationRunning());
    }
}
