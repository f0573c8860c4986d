// Replaces, for this app, the anywheresoftware.b4a runtime that no registry serves: only the
// members lkl and lkl_timer call, on Android's own classes.
package anywheresoftware.b4a.keywords;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;

import anywheresoftware.b4a.BA;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;

/** The keywords: constants, files, time, logging and the starting and scheduling of services. */
public class Common {
    public static final boolean True = true;
    public static final boolean False = false;
    public static final float Density = Resources.getSystem().getDisplayMetrics().density;

    public static class Colors {
        public static final int Blue = android.graphics.Color.BLUE;
    }

    public static void LogImpl(String id, String message, int colour) {
        Log.i("B4A", message);
    }

    public static long Round(double value) {
        return Math.round(value);
    }

    /** Files in a folder, each named by (folder, name). */
    public static class File {
        public static String getDirInternal() {
            return BA.applicationContext.getFilesDir().toString();
        }

        public static boolean Exists(String dir, String name) {
            return new java.io.File(dir, name).exists();
        }

        public static long Size(String dir, String name) {
            return new java.io.File(dir, name).length();
        }

        public static String ReadString(String dir, String name) throws IOException {
            return new String(Files.readAllBytes(Paths.get(dir, name)), StandardCharsets.UTF_8);
        }

        public static void WriteString(String dir, String name, String text) throws IOException {
            Files.write(Paths.get(dir, name), text.getBytes(StandardCharsets.UTF_8));
        }

        public static void Copy(String dirSource, String nameSource, String dirTarget, String nameTarget) throws IOException {
            Files.copy(Paths.get(dirSource, nameSource), Paths.get(dirTarget, nameTarget), StandardCopyOption.REPLACE_EXISTING);
        }

        public static boolean Delete(String dir, String name) {
            return new java.io.File(dir, name).delete();
        }
    }

    /** Times in ms; the date format is process-wide. */
    public static class DateTime {
        public static final long TicksPerMinute = 60000L;
        private static SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");

        public static long getNow() {
            return System.currentTimeMillis();
        }

        public static void setDateFormat(String pattern) {
            dateFormat = new SimpleDateFormat(pattern);
        }

        public static String Date(long ticks) {
            return dateFormat.format(new java.util.Date(ticks));
        }
    }

    /** True unless the component is created and not destroyed. */
    public static boolean IsPaused(BA ba, Object component) {
        return BA.isPaused(componentClass(ba, component).getName());
    }

    public static void StartService(BA ba, Object component) {
        ba.context.startService(new Intent(ba.context, componentClass(ba, component)));
    }

    public static void StopService(BA ba, Object component) {
        ba.context.stopService(new Intent(ba.context, componentClass(ba, component)));
    }

    /** An exact alarm at that time, whose broadcast reaches the component's receiver, which starts it. */
    public static void StartServiceAtExact(BA ba, Object component, long time, boolean duringSleep) {
        AlarmManager alarms = ba.context.getSystemService(AlarmManager.class);
        int type = duringSleep ? AlarmManager.RTC_WAKEUP : AlarmManager.RTC;
        alarms.setExactAndAllowWhileIdle(type, time, alarm(ba, component));
    }

    public static void CancelScheduledService(BA ba, Object component) {
        ba.context.getSystemService(AlarmManager.class).cancel(alarm(ba, component));
    }

    private static PendingIntent alarm(BA ba, Object component) {
        Class<?> service = componentClass(ba, component);
        Intent intent = new Intent();
        intent.setClassName(ba.context, service.getName() + "$" + service.getSimpleName() + "_BR");
        return PendingIntent.getBroadcast(ba.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** A class, or "" for the BA's own component. */
    private static Class<?> componentClass(BA ba, Object component) {
        if (component instanceof Class)
            return (Class<?>) component;
        try {
            return Class.forName(ba.className);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
