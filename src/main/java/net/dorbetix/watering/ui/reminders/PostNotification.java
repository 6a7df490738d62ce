package net.dorbetix.watering.ui.reminders;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import net.dorbetix.watering.MainActivity;
import net.dorbetix.watering.R;
import net.dorbetix.watering.di.Injection;
import net.dorbetix.watering.model.Reminder;
import net.dorbetix.watering.repository.DataRepository;

/**
 * Receives the reminder alarm: posts the notification for the reminder that is due and schedules
 * the alarm for the one after it.
 */
public class PostNotification extends BroadcastReceiver {

    /**
     * A single id, so a new reminder replaces the notification on screen instead of adding
     * another.
     */
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "reminders";

    @Override
    public void onReceive(Context context, Intent intent) {
        // goAsync keeps the broadcast alive after onReceive returns, until result.finish() is
        // called on the thread.
        final PendingResult result = goAsync();
        // The application context stays valid after onReceive has returned, unlike the receiver's.
        final Context appContext = context.getApplicationContext();
        // The trigger time SetAlarm put in the intent; 0 if the extra is missing.
        final long time = intent.getLongExtra(SetAlarm.EXTRA_TIME, 0L);
        // The repository's queries block, so they run off the main thread.
        new Thread(() -> {
            try {
                DataRepository repository = Injection.provideDataRepository();
                // The reminder the alarm was set for; gone if it was deleted meanwhile.
                Reminder due = repository.getNextReminderSync(time - 1);
                if (due != null) post(appContext, due.type);
                // With no reminder left, 0L is passed and the alarm is cancelled.
                Reminder following = repository.getNextReminderSync();
                SetAlarm.scheduleAlarm(appContext, following != null ? following.next : 0L);
            } finally {
                result.finish();
            }
        }).start();
    }

    public static void clearNotifications(Context context) {
        // Same id as post, so this removes the posted reminder notification.
        NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID);
    }

    private static void post(Context context, int type) {
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri sound = Injection.provideSettingsRepository().getRingtone();
        // From Android O the sound is the channel's, fixed once the channel is made, so each
        // sound gets a channel of its own and the one of an earlier choice goes.
        String channelId = CHANNEL_ID + sound.hashCode();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Every channel of the app but the current one is deleted, leaving only one channel.
            for (NotificationChannel old : manager.getNotificationChannels()) {
                if (!old.getId().equals(channelId)) manager.deleteNotificationChannel(old.getId());
            }
            NotificationChannel channel = new NotificationChannel(channelId,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(sound, new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
            manager.createNotificationChannel(channel);
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every notification.
        PendingIntent open = PendingIntent.getActivity(context, 0,
                new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        // Type 1 is fertilizing
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(type == 1 ? R.drawable.ic_fertilizer : R.drawable.ic_water)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(type == 1 ?
                        R.string.notification_fertilizer : R.string.notification_water))
                .setSound(sound)
                .setContentIntent(open)
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
