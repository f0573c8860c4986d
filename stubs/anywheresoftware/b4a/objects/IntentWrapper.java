// Replaces, for this app, the anywheresoftware.b4a runtime that no registry serves: only the
// members lkl and lkl_timer call, on Android's own classes.
package anywheresoftware.b4a.objects;

import android.content.Intent;

/** Holds an Intent. */
public class IntentWrapper {
    public final Intent intent;

    public IntentWrapper(Intent intent) {
        this.intent = intent;
    }
}
