package joe.findme;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.Date;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * Starts the app in its host, Robolectric, and does the host's part only:
 * mvn -q test -Dtest=Launcher -Dlatitude=32.0853 -Dlongitude=34.7818
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    private final Application app = RuntimeEnvironment.getApplication();
    private final HashMap<String, ServiceController<?>> running = new HashMap<>();
    private boolean fixHandedOn;

    @Test
    public void run() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Robolectric.buildActivity(main.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        runServices();
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (alarm.getTriggerAtMs() <= System.currentTimeMillis()) {
                alarm.operation.send();
                shadowOf(Looper.getMainLooper()).idle();
                runServices();
            }
        }
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2);
        if (n != null)
            System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        System.out.println("main: " + main._lastlatitude + ", " + main._lastlongitude + "; emg: " + emg._msg + ", " + emg._msg1);
        System.out.println("lkl.dateString: " + lkl.dateString);
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms())
            System.out.println("next start of " + shadowOf(alarm.operation).getSavedIntent().getComponent().getShortClassName() + ": " + new Date(alarm.getTriggerAtMs()));
    }

    /** Runs each service the app started, hands on the fix once one listens, and destroys what was stopped. */
    @SuppressWarnings("unchecked")
    private void runServices() throws Exception {
        for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
            String name = start.getComponent().getClassName();
            ServiceController<?> service = running.get(name);
            if (service == null)
                running.put(name, service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), start).create());
            service.withIntent(start).startCommand(0, 1);
            LocationManager locations = app.getSystemService(LocationManager.class);
            if (!fixHandedOn && !shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty()) {
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(Double.parseDouble(System.getProperty("latitude", "32.0853")));
                fix.setLongitude(Double.parseDouble(System.getProperty("longitude", "34.7818")));
                fix.setTime(System.currentTimeMillis());
                shadowOf(locations).simulateLocation(fix);
                shadowOf(Looper.getMainLooper()).idle();
                fixHandedOn = true;
            }
            for (Intent stop; (stop = shadowOf(app).getNextStoppedService()) != null; ) {
                ServiceController<?> stopped = running.remove(stop.getComponent().getClassName());
                if (stopped != null)
                    stopped.destroy();
            }
        }
    }
}
