package joe.findme;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class FindMeTest {
    private static final long DAY = 86400000L;
    private Application app;
    private LocationManager locations;

    @Before
    public void newProcess() {
        // the app's statics outlive a test in Robolectric's sandbox: each test is a new process
        lkl.processBA = null;
        lkl_timer.processBA = null;
        main.processGlobalsRun = false;
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locations = app.getSystemService(LocationManager.class);
    }

    @Test
    public void openingMainStartsLkl() {
        Robolectric.buildActivity(main.class).setup();
        assertEquals(lkl.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void withoutLicenceAnExpiredOrMissingTrialPostsTheExpiredNotice() throws Exception {
        long now = System.currentTimeMillis();
        String[][] trialFiles = {{}, {".logo.dat", "" + (now - 8 * DAY)}, {".logo256.dat", "" + (now - 2 * DAY)}};
        ServiceController<lkl> service = Robolectric.buildService(lkl.class).create();
        for (String[] file : trialFiles) {
            if (file.length > 0)
                write(file[0], file[1]);
            service.startCommand(0, 1);
            Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2);
            assertEquals("Trial version expired!", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertEquals("Keep protected by purchasing Full version..", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            assertEquals(main.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
            assertFalse(lkl.isFullVersion);
            app.getSystemService(NotificationManager.class).cancelAll();
            if (file.length > 0)
                new File(app.getFilesDir(), file[0]).delete();
        }
    }

    @Test
    public void aDamagedLicenceFileMakesTheStartFail() throws Exception {
        write("Set.gif", "not a licence");
        assertThrows(RuntimeException.class, () -> Robolectric.buildService(lkl.class).create().startCommand(0, 1));
    }

    @Test
    public void reminderTimeIsWrittenWhenMissingAndMovedFromLogo512Png() throws Exception {
        long before = System.currentTimeMillis();
        ServiceController<lkl> service = Robolectric.buildService(lkl.class).create().startCommand(0, 1);
        assertBetween(before, Long.parseLong(read(".logo512.dat")), System.currentTimeMillis());
        write("logo512.png", "12345");
        service.startCommand(0, 2);
        assertEquals("12345", read(".logo512.dat"));
        assertFalse(new File(app.getFilesDir(), "logo512.png").exists());
        assertEquals(12345L, lkl.lastCheckTime);
    }

    @Test
    public void startBeginsALocationRoundAndSchedulesItselfInAnHour() throws Exception {
        long now = System.currentTimeMillis();
        Robolectric.buildService(lkl.class).create().startCommand(0, 1);
        assertEquals("0", lkl.latitude);
        assertEquals("0", lkl.longitude);
        assertEquals(1, shadowOf(locations).getLocationRequests(GPS_PROVIDER).size());
        assertEquals(1, shadowOf(locations).getLocationRequests(NETWORK_PROVIDER).size());
        assertEquals(lkl_timer.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        ScheduledAlarm alarm = alarmFor(lkl.lkl_BR.class);
        assertBetween(now + 3600000L, alarm.getTriggerAtMs(), System.currentTimeMillis() + 3600000L);
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent restart = shadowOf(app).getNextStartedService();
        assertEquals(lkl.class.getName(), restart.getComponent().getClassName());
        Intent relayed = restart.getParcelableExtra("b4a_internal_intent");
        assertEquals(lkl.lkl_BR.class.getName(), relayed.getComponent().getClassName());
    }

    @Test
    public void fixesSetTheCoordinatesAndGpsOffStopsGpsOnly() {
        Robolectric.buildService(lkl.class).create().startCommand(0, 1);
        fix(GPS_PROVIDER, 32.0853, 34.7818);
        assertEquals("32.0853", lkl.latitude);
        assertEquals("34.7818", lkl.longitude);
        fix(NETWORK_PROVIDER, 31.5, 35);
        assertEquals("31.5", lkl.latitude);
        assertEquals("35", lkl.longitude);
        shadowOf(locations).setProviderEnabled(GPS_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(locations).getLocationUpdateListeners(GPS_PROVIDER).isEmpty());
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners(NETWORK_PROVIDER).size());
    }

    @Test
    public void lklTimerWaitsForAFixThenCopiesItAndStops() {
        Robolectric.buildService(lkl.class).create().startCommand(0, 1);
        long now = System.currentTimeMillis();
        ServiceController<lkl_timer> timer = Robolectric.buildService(lkl_timer.class).create().startCommand(0, 1);
        assertBetween(now + 10000, alarmFor(lkl_timer.lkl_timer_BR.class).getTriggerAtMs(), System.currentTimeMillis() + 10000);
        assertNull(shadowOf(app).getNextStoppedService());
        fix(GPS_PROVIDER, 32.0853, 34.7818);
        timer.startCommand(0, 2);
        assertEquals("32.0853", main._lastlatitude);
        assertEquals("34.7818", main._lastlongitude);
        assertEquals("34.7818", emg._msg);
        assertEquals("32.0853", emg._msg1);
        assertBetween(now, emg._starttime, System.currentTimeMillis());
        assertEquals(new SimpleDateFormat("MMM d HH:mm:ss").format(emg._starttime), lkl.dateString);
        assertNull(alarmFor(lkl_timer.lkl_timer_BR.class));
        assertEquals(lkl_timer.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void lklTimerGivesUpAfterTwoMinutesWithoutAFix() {
        Robolectric.buildService(lkl.class).create().startCommand(0, 1);
        ServiceController<lkl_timer> timer = Robolectric.buildService(lkl_timer.class).create().startCommand(0, 1);
        // the round began when the service was created: put that creation back in time
        lkl_timer.lastStartTime -= 110000;
        timer.startCommand(0, 2);
        assertNull(shadowOf(app).getNextStoppedService());
        lkl_timer.lastStartTime -= 20000;
        timer.startCommand(0, 3);
        assertNull(alarmFor(lkl_timer.lkl_timer_BR.class));
        assertEquals(lkl_timer.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void destroyStopsBothListenersAndTheTimersPendingStart() {
        ServiceController<lkl> service = Robolectric.buildService(lkl.class).create().startCommand(0, 1);
        service.destroy();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        service = Robolectric.buildService(lkl.class).create().startCommand(0, 1);
        Robolectric.buildService(lkl_timer.class).create().startCommand(0, 1).destroy();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        assertNull(alarmFor(lkl_timer.lkl_timer_BR.class));
    }

    private static void assertBetween(long low, long value, long high) {
        assertTrue(value + " not in " + low + ".." + high, low <= value && value <= high);
    }

    private ScheduledAlarm alarmFor(Class<?> receiver) {
        for (ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName()))
                return alarm;
        }
        return null;
    }

    private void fix(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void write(String name, String text) throws Exception {
        Files.writeString(new File(app.getFilesDir(), name).toPath(), text);
    }

    private String read(String name) throws Exception {
        return Files.readString(new File(app.getFilesDir(), name).toPath());
    }
}
