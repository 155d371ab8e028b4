/*
 * Stand-in for the B4A host's BA (the B4A runtime is not served by any registry): only the members that the
 * libraries call. A BA is made on an Android Context and an object whose public methods are the app's subs;
 * an event calls the sub of that name with the event's values.
 */
package anywheresoftware.b4a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

public class BA {
    @Retention(RetentionPolicy.RUNTIME) public @interface Author { String value(); }
    @Retention(RetentionPolicy.RUNTIME) public @interface Version { float value(); }
    @Retention(RetentionPolicy.RUNTIME) public @interface ShortName { String value(); }
    @Retention(RetentionPolicy.RUNTIME) public @interface Hide { }

    public static final Locale cul = Locale.US;

    public final Context context;
    private final Object subs;
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public BA(Context context, Object subs) {
        this.context = context;
        this.subs = subs;
    }

    public static void Log(String message) {
        android.util.Log.i("B4A", message);
    }

    private Method sub(String event) {
        for (Method m : subs.getClass().getMethods()) {
            if (m.getName().equals(event)) return m;
        }
        return null;
    }

    public boolean subExists(String event) {
        return sub(event) != null;
    }

    public Object raiseEvent(Object sender, String event, Object... params) {
        return raiseEvent2(sender, false, event, false, params);
    }

    public Object raiseEvent2(Object sender, boolean allowDuringPause, String event, boolean throwErrorIfMissing, Object... params) {
        Method m = sub(event);
        if (m == null) {
            if (throwErrorIfMissing) throw new RuntimeException("Sub " + event + " was not found.");
            return null;
        }
        try {
            return m.invoke(subs, params == null ? new Object[0] : params);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public void raiseEventFromUI(Object sender, String event, Object... params) {
        mainThread.post(() -> raiseEvent(sender, event, params));
    }

    public void raiseEventFromDifferentThread(Object sender, Object container, int taskId, String event, boolean throwErrorIfMissing, Object[] params) {
        mainThread.post(() -> raiseEvent2(sender, false, event, throwErrorIfMissing, params));
    }
}
