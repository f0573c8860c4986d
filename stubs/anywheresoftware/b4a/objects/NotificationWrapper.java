// Replaces, for this app, the anywheresoftware.b4a runtime that no registry serves: only the
// members lkl and lkl_timer call, on Android's own classes.
package anywheresoftware.b4a.objects;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import anywheresoftware.b4a.BA;

/** A notification, posted through NotificationManager on a channel of its importance. */
public class NotificationWrapper {
    private int importance = -1;
    private int icon;
    private boolean onGoing, vibrate, sound;
    private CharSequence title, body;
    private PendingIntent open;

    public void Initialize2(int importance) {
        this.importance = importance;
    }

    public boolean IsInitialized() {
        return importance >= 0;
    }

    /** A drawable of the app, by name. */
    public void setIcon(String name) {
        Context c = BA.applicationContext;
        icon = c.getResources().getIdentifier(name, "drawable", c.getPackageName());
    }

    public void setOnGoingEvent(boolean value) {
        onGoing = value;
    }

    public void setVibrate(boolean value) {
        vibrate = value;
    }

    public void setSound(boolean value) {
        sound = value;
    }

    /** Tapping the notification opens that activity. */
    public void SetInfoNew(BA ba, CharSequence title, CharSequence body, Object activity) {
        this.title = title;
        this.body = body;
        Intent intent = new Intent(BA.applicationContext, (Class<?>) activity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        open = PendingIntent.getActivity(BA.applicationContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public void Notify(int id) {
        String channelId = "importance" + importance;
        NotificationChannel channel = new NotificationChannel(channelId, "Notifications", importance);
        channel.enableVibration(vibrate);
        if (!sound)
            channel.setSound(null, null);
        manager().createNotificationChannel(channel);
        manager().notify(id, new Notification.Builder(BA.applicationContext, channelId).setSmallIcon(icon)
                .setContentTitle(title).setContentText(body).setContentIntent(open).setOngoing(onGoing).build());
    }

    public void Cancel(int id) {
        manager().cancel(id);
    }

    private static NotificationManager manager() {
        return BA.applicationContext.getSystemService(NotificationManager.class);
    }
}
