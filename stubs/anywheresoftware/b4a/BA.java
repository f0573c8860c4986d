// Replaces, for this app, the anywheresoftware.b4a runtime that no registry serves: only the
// members lkl and lkl_timer call, on Android's own classes.
package anywheresoftware.b4a;

import android.app.Service;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;

/**
 * A component's link to the runtime: its context and class name, and its subs, the static
 * methods named "_..." that events are raised to by name.
 */
public class BA {
    public static Context applicationContext;
    /** Class names of the components that are created and not destroyed. */
    private static final HashSet<String> running = new HashSet<>();
    public final Context context;
    public final String className;
    public final HashMap<String, Method> htSubs = new HashMap<>();
    public Service service;
    private Exception lastException;

    public BA(Context context, Object unused1, Object unused2, String packageName, String className) {
        this.context = context;
        this.className = className;
        applicationContext = context.getApplicationContext();
    }

    /** There is no debugger host here: a plain stand-in. */
    public static boolean isShellModeRuntimeCheck(BA ba) {
        return false;
    }

    public static boolean isPaused(String className) {
        return !running.contains(className);
    }

    public void loadHtSubs(Class<?> cls) {
        for (Method m : cls.getDeclaredMethods()) {
            if (Modifier.isStatic(m.getModifiers()) && m.getName().startsWith("_"))
                htSubs.put(m.getName().substring(1).toLowerCase(), m);
        }
    }

    /** Calls the sub of that name with the params; nothing when there is none. */
    public Object raiseEvent(Object sender, String event, Object... params) {
        Method sub = htSubs.get(event.toLowerCase());
        return sub == null ? null : invoke(sub, null, params);
    }

    private static Object invoke(Method m, Object target, Object[] args) {
        try {
            return m.invoke(target, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public Object raiseEvent2(Object sender, boolean allowDuringPause, String event, boolean throwErrorIfMissingSub, Object... params) {
        return raiseEvent(sender, event, params);
    }

    public void setActivityPaused(boolean paused) {
        if (paused)
            running.remove(className);
        else
            running.add(className);
    }

    public void setLastException(Exception e) {
        lastException = e;
    }

    /** Calls the target's method of that name, where its class has one. */
    public void runHook(String name, Object target, Object[] args) {
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(name)) {
                invoke(m, target, args);
                return;
            }
        }
    }

    public static void LogInfo(String message) {
        Log.i("B4A", message);
    }

    /** A whole number without a decimal point, otherwise the plain decimal. */
    public static String NumberToString(double value) {
        if (value == Math.rint(value) && Math.abs(value) < 9e18)
            return Long.toString((long) value);
        return BigDecimal.valueOf(value).toPlainString();
    }

    public static String ObjectToString(Object o) {
        return String.valueOf(o);
    }

    public static CharSequence ObjectToCharSequence(Object o) {
        return o instanceof CharSequence ? (CharSequence) o : String.valueOf(o);
    }
}
