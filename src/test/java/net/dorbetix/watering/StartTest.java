/*
 * Robolectric tests of the launch path: MainActivity records a first-launch time once and passes
 * control to the list screen, which shows either an empty state or the saved plants with their
 * reminders. Data is saved through the repository from Injection before the app starts. The list
 * loads in the background, so helpers run the main looper until the data arrives, lay out the
 * RecyclerView and read views from its rows. Injection is cleared after each test so that the next
 * test starts without the previous test's objects.
 */
package net.dorbetix.watering;

import static net.dorbetix.watering.TestUtils.await;
import static net.dorbetix.watering.TestUtils.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import net.dorbetix.watering.di.Injection;
import net.dorbetix.watering.model.Plant;
import net.dorbetix.watering.model.Reminder;
import net.dorbetix.watering.ui.list.ListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Each test starts a new application, but Injection keeps its objects in statics; clearing
     * them makes the next test open its own database.
     */
    @After
    public void reset() throws Exception {
        TestUtils.resetInjection();
    }

    @Test
    public void startRecordsFirstLaunchOnceAndOpensList() {
        // setup() runs the activity through create, start and resume, so its redirect to the list
        // screen has already been requested when the assertions below run.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        Intent next = shadowOf(first.get()).getNextStartedActivity();
        assertEquals(ListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(first.get().isFinishing());

        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Zero is the value for a missing key, so a positive value shows that a launch time was
        // stored.
        long firstLaunch = preferences.getLong("pref_key_firstlaunch", 0);
        assertTrue(firstLaunch > 0);

        // A second launch must keep the stored time, so the value is compared with the one read
        // after the first launch.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(firstLaunch, preferences.getLong("pref_key_firstlaunch", 0));
    }

    @Test
    public void listShowsEmptyViewWithoutPlants() {
        ListActivity list = TestUtils.startApp().get();
        // The empty view becomes visible only after the background load finishes, so the test
        // waits for it rather than checking at once.
        waitFor(() -> list.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, list.findViewById(R.id.arrow).getVisibility());
        // The fab helper is used because a row view can carry the same id as the water button.
        assertEquals(View.GONE, fab(list, R.id.water).getVisibility());
    }

    @Test
    public void listShowsPlantsWithRemindersFirst() {
        // The application (and so Injection) exists before the first screen starts.
        Plant bare = plant("Bare", 0);
        Plant fern = plant("Fern", 2);
        Plant rose = plant("Rose", 4);
        // Expected order is Fern (due in 3 days), then Rose (due in 5 and 6 days), then Bare,
        // which has no reminders and so sorts last.
        saveAll(Arrays.asList(bare, fern, rose), Arrays.asList(
                reminder(fern, 0, 3), reminder(rose, 0, 6), reminder(rose, 1, 5)));

        ListActivity list = TestUtils.startApp().get();
        RecyclerView plants = showRows(list, 3);

        assertEquals(View.GONE, list.findViewById(R.id.empty).getVisibility());
        assertEquals(View.VISIBLE, fab(list, R.id.water).getVisibility());
        assertEquals(View.VISIBLE, fab(list, R.id.fertilizer).getVisibility());
        assertEquals("Fern", text(plants, 0, R.id.name));
        assertEquals("Rose", text(plants, 1, R.id.name));
        assertEquals("Bare", text(plants, 2, R.id.name));
        assertTrue(text(plants, 0, R.id.waterRemaining).contains("3 days"));
        // Rose's type 1 reminder, due in 5 days, is expected in the fertilizer field of its row.
        assertTrue(text(plants, 1, R.id.fertilizerRemaining).contains("5 days"));
        // Bare has no reminders, so its water field is hidden.
        assertEquals(View.GONE, row(plants, 2).findViewById(R.id.waterRemaining).getVisibility());
        ImageView icon = row(plants, 1).findViewById(R.id.icon);
        assertEquals(R.drawable.plant_bloom, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    static Plant plant(String name, int icon) {
        Plant plant = new Plant();
        plant.name = name;
        plant.icon = icon;
        return plant;
    }

    /**
     * A reminder done now, at an hour one hour ahead, so it falls due in about that many days.
     */
    static Reminder reminder(Plant plant, int type, int days) {
        Reminder reminder = new Reminder();
        reminder.plantId = plant.id;
        reminder.type = type;
        reminder.days = days;
        // The modulo wraps the hour past midnight; for example, at 23:00 the hour becomes 0.
        reminder.hour = (java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY) + 1) % 24;
        return reminder;
    }

    static void saveAll(List<Plant> plants, List<Reminder> reminders) {
        // Each save is awaited, so the plants are stored before the reminders, and everything is
        // stored before the app starts.
        for (Plant plant : plants) await(Injection.provideDataRepository().savePlant(plant, null));
        await(Injection.provideDataRepository().saveReminders(reminders));
    }

    /**
     * Waits for the list screen to hold that many plants and lays its rows out.
     */
    static RecyclerView showRows(ListActivity list, int rows) {
        RecyclerView plants = list.findViewById(R.id.plants);
        waitFor(() -> plants.getAdapter().getItemCount() == rows);
        // Without a layout pass the RecyclerView binds no rows, and row() would find no view
        // holder.
        TestUtils.layout(plants);
        return plants;
    }

    /**
     * The button, not a row's water bar of the same id.
     */
    static FloatingActionButton fab(ListActivity list, int id) {
        ViewGroup coordinator = list.findViewById(R.id.coordinator);
        // Only the coordinator's direct children are searched, so a view with the same id inside a
        // RecyclerView row is never returned.
        for (int i = 0; i < coordinator.getChildCount(); i++) {
            if (coordinator.getChildAt(i).getId() == id) {
                return (FloatingActionButton) coordinator.getChildAt(i);
            }
        }
        throw new AssertionError("No button " + id);
    }

    static View row(RecyclerView list, int position) {
        // The holder is null when the position has not been laid out, and the assertion turns that
        // into a test failure.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull(holder);
        return holder.itemView;
    }

    static String text(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }
}
