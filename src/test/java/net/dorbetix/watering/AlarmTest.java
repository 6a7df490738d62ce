/*
 * Robolectric tests of the reminder alarm round trip. Saved reminders make the started app set an
 * alarm. A test then moves the first reminder's next time a few seconds ahead in the database and
 * waits for the alarm to follow. It fires that alarm and checks the notification that is posted
 * and the alarm that is set next. The AlarmManager and NotificationManager shadows record alarms
 * and notifications so that they can be inspected.
 */
package net.dorbetix.watering;

import static net.dorbetix.watering.EditTest.loadReminders;
import static net.dorbetix.watering.StartTest.plant;
import static net.dorbetix.watering.StartTest.reminder;
import static net.dorbetix.watering.StartTest.saveAll;
import static net.dorbetix.watering.TestUtils.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;

import java.util.Arrays;
import java.util.Collections;

import net.dorbetix.watering.model.Plant;
import net.dorbetix.watering.model.Reminder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * The shadows record every alarm scheduled and every notification posted.
     */
    private final ShadowAlarmManager mAlarms =
            shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
    private final NotificationManager mManager =
            (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowNotificationManager mNotifications = shadowOf(mManager);

    @After
    public void reset() throws Exception {
        TestUtils.resetInjection();
    }

    @Test
    public void alarmPostsTheNotificationAndSetsTheFollowingOne() throws Exception {
        // A ringtone saved under pref_key_ringtone must become the notification channel's sound.
        String sound = "content://media/internal/audio/media/7";
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putString("pref_key_ringtone", sound).commit();
        Plant fern = plant("Fern", 0);
        // soon is the time now set as the first reminder's next.
        long soon = saveWithFirstDueSoon(fern, reminder(fern, 1, 2), reminder(fern, 0, 5));

        fireAlarmAt(soon);

        waitFor(() -> mNotifications.size() == 1);
        Notification notification = mNotifications.getAllNotifications().get(0);
        assertEquals(Uri.parse(sound), mManager.getNotificationChannel(notification.getChannelId()).getSound());
        assertEquals(mApp.getString(R.string.notification_fertilizer),
                shadowOf(notification).getContentText());
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent)
                .getSavedIntent().getComponent().getClassName());
        // After firing, the alarm must move to the next time of the reminder loaded at index 1.
        long following = loadReminders(fern.id).get(1).next;
        waitFor(() -> mAlarms.peekNextScheduledAlarm() != null
                && mAlarms.peekNextScheduledAlarm().triggerAtTime == following);

        // Starting the app again must clear the posted notification.
        TestUtils.startApp();
        assertEquals(0, mNotifications.size());
    }

    @Test
    public void lastAlarmLeavesNoneSet() throws Exception {
        Plant fern = plant("Fern", 0);
        long soon = saveWithFirstDueSoon(fern, reminder(fern, 0, 2));

        fireAlarmAt(soon);

        waitFor(() -> mNotifications.size() == 1);
        Notification notification = mNotifications.getAllNotifications().get(0);
        // With no ringtone saved, the channel's sound is the system's default notification uri.
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, mManager.getNotificationChannel(notification.getChannelId()).getSound());
        assertEquals(mApp.getString(R.string.notification_water),
                shadowOf(notification).getContentText());
        // After the only reminder has fired, no alarm may remain scheduled.
        waitFor(() -> mAlarms.peekNextScheduledAlarm() == null);
    }

    /**
     * Saves the reminders and starts the app, then makes the first due four seconds from now and
     * returns that time.
     */
    private long saveWithFirstDueSoon(Plant plant, Reminder... reminders) throws Exception {
        saveAll(Collections.singletonList(plant), Arrays.asList(reminders));
        TestUtils.startApp();
        // Waits for the alarm the app sets at startup, so the update below comes after that first
        // scheduling.
        waitFor(() -> mAlarms.peekNextScheduledAlarm() != null);
        // Four seconds ahead leaves the list time to reschedule; fireAlarmAt then sleeps until the
        // time has come.
        long soon = Utils.now() + 4000;
        TestUtils.database().getOpenHelper().getWritableDatabase().execSQL(
                "UPDATE reminders SET reminder_next = ? WHERE reminder_id = ?",
                new Object[] {soon, reminders[0].id});
        // Writes made outside Room's own calls start no refresh, so the tracker is asked to check
        // the tables, and observers reload and reschedule the alarm.
        TestUtils.database().getInvalidationTracker().refreshVersionsAsync();
        return soon;
    }

    /**
     * Waits for the list to set the alarm at time, then fires it once that time has come.
     */
    private void fireAlarmAt(long time) throws InterruptedException {
        // Keeps waiting until the list has rescheduled the alarm at exactly the new time.
        waitFor(() -> mAlarms.peekNextScheduledAlarm().triggerAtTime == time);
        ShadowAlarmManager.ScheduledAlarm alarm = mAlarms.peekNextScheduledAlarm();
        // Sleeps until 10 ms past the trigger time, or not at all if that has passed, because
        // fireAlarm delivers at once whatever the clock says.
        Thread.sleep(Math.max(0, time - Utils.now() + 10));
        mAlarms.fireAlarm(alarm);
    }
}
