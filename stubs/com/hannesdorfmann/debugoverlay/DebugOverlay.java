/*
 * Stand-in for the DebugOverlay library (not served by any registry): one overlay window for the process, added
 * through the context's WindowManager, whose text view shows the logged lines.
 */
package com.hannesdorfmann.debugoverlay;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.WindowManager;
import android.widget.TextView;

public class DebugOverlay {
    private static int height;
    private static DebugOverlay overlay;

    private final TextView text;

    private DebugOverlay(Context context, int height) {
        text = new TextView(context);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, height,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(text, params);
    }

    public static void setHeight(int overlayHeight) {
        height = overlayHeight;
    }

    /** The overlay, added with the given height (or the one set before) on the first call. */
    public static synchronized DebugOverlay with(Context context, int overlayHeight) {
        if (overlay == null) overlay = new DebugOverlay(context, overlayHeight > 0 ? overlayHeight : height);
        return overlay;
    }

    /** Shows the message as a new line, formatted with the arguments when there are any. */
    public void log(String message, Object... args) {
        text.append((args.length == 0 ? message : String.format(message, args)) + "\n");
    }

    public void clear() {
        text.setText("");
    }
}
