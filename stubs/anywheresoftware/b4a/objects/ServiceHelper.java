// Replaces, for this app, the anywheresoftware.b4a runtime that no registry serves: only the
// members lkl and lkl_timer call, on Android's own classes.
package anywheresoftware.b4a.objects;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import anywheresoftware.b4a.BA;

/** A service's helper. */
public class ServiceHelper {
    private final Service service;

    public ServiceHelper(Service service) {
        this.service = service;
    }

    public static void init() {
    }

    /** Leaves the foreground state, if the service is in it. */
    public void StopAutomaticForeground() {
        service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
    }

    /** This app has no starter service and no layout to wait for: nothing is deferred. */
    public static class StarterHelper {
        public static boolean startFromServiceCreate(BA ba, boolean inService) {
            return true;
        }

        public static boolean onStartCommand(BA ba, Runnable start) {
            start.run();
            return true;
        }

        public static void addWaitForLayout(Runnable start) {
            start.run();
        }

        public static void removeWaitForLayout() {
        }

        /** The intent a receiver relayed under "b4a_internal_intent", else the start intent. */
        public static IntentWrapper handleStartIntent(Intent intent, ServiceHelper helper, BA ba) {
            Intent relayed = intent == null ? null : intent.getParcelableExtra("b4a_internal_intent");
            return new IntentWrapper(relayed != null ? relayed : intent);
        }

        public static void startServiceFromReceiver(Context context, Intent intent, boolean foreground, Class<?> ba) {
            context.startService(intent);
        }
    }
}
