/*
 * Schedules or cancels one wake-up alarm that broadcasts to PostNotification with the time it was
 * set for. Every call uses the same request code and target, so the new pending intent matches the
 * earlier one and the new time replaces the old one.
 */
package net.dorbetix.watering.ui.reminders;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Keeps one alarm, at the next reminder's time, that reaches PostNotification.
 */
public class SetAlarm {

    static final String EXTRA_TIME = "time";

    /**
     * Replaces the alarm with one at time (ms); 0L cancels it.
     */
    public static void scheduleAlarm(Context context, long time) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) return;
        Intent intent = new Intent(context, PostNotification.class).putExtra(EXTRA_TIME, time);
        // FLAG_UPDATE_CURRENT writes the new time extra into the existing pending intent, and
        // PostNotification reads that extra back.
        PendingIntent alarm = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        if (time == 0L) {
            alarmManager.cancel(alarm);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From M, this exact alarm may also fire while the device is idle in Doze.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, alarm);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, alarm);
        } else {
            // Before KITKAT, plain set already fires at the exact time.
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, alarm);
        }
    }
}
