// Replaces, for this app, the anywheresoftware.b4a runtime that no registry serves: only the
// members lkl and lkl_timer call, on Android's own classes.
package anywheresoftware.b4a.objects;

/** A timer; nothing in this app enables it. */
public class Timer {
    private boolean enabled;

    public boolean getEnabled() {
        return enabled;
    }
}
