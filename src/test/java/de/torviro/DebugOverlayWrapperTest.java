/*
 * Checks the debug overlay. Initialize adds a TextView with the given height, 200, to the window
 * manager. log and enqueueMessage each append a line ending in a newline; enqueueMessage takes a
 * format string and its arguments, so "b %d" with 7 gives "b 7". clear then empties the text.
 */
package de.torviro;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.widget.TextView;

import anywheresoftware.b4a.BA;

import example.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class DebugOverlayWrapperTest {
    @Test
    public void overlayShowsLoggedLinesUntilCleared() {
        Application context = RuntimeEnvironment.getApplication();
        DebugOverlayWrapper dbg = new DebugOverlayWrapper();
        dbg.Initialize(new BA(context, new App()), "dbg", 200);
        dbg.log("a");
        dbg.enqueueMessage("b %d", 7);
        ShadowWindowManagerImpl windows = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        // The overlay is taken as the first view the shadow window manager holds.
        TextView overlay = (TextView) windows.getViews().get(0);
        assertEquals(200, overlay.getLayoutParams().height);
        assertEquals("a\nb 7\n", overlay.getText().toString());
        dbg.clear();
        assertEquals("", overlay.getText().toString());
    }
}
