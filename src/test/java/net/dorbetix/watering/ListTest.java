/*
 * Exercises the plant list screen in Robolectric. It covers deleting a plant through the edit
 * screen, both with undo and with the deferred purge when the list stops. It also covers the water
 * and fertilizer modes, where due plants are pre-checked, a second tap on the same button executes
 * the checked plants, and back leaves the mode without executing. Each test saves plants and
 * reminders, starts the app, waits for the rows and then drives views directly, using helpers from
 * the start and edit tests.
 */
package net.dorbetix.watering;

import static net.dorbetix.watering.EditTest.click;
import static net.dorbetix.watering.EditTest.loadReminders;
import static net.dorbetix.watering.EditTest.openEdit;
import static net.dorbetix.watering.StartTest.fab;
import static net.dorbetix.watering.StartTest.plant;
import static net.dorbetix.watering.StartTest.reminder;
import static net.dorbetix.watering.StartTest.row;
import static net.dorbetix.watering.StartTest.saveAll;
import static net.dorbetix.watering.StartTest.showRows;
import static net.dorbetix.watering.StartTest.text;
import static net.dorbetix.watering.TestUtils.await;
import static net.dorbetix.watering.TestUtils.count;
import static net.dorbetix.watering.TestUtils.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import java.util.Arrays;
import java.util.Calendar;

import net.dorbetix.watering.di.Injection;
import net.dorbetix.watering.model.Plant;
import net.dorbetix.watering.model.Reminder;
import net.dorbetix.watering.ui.edit.EditActivity;
import net.dorbetix.watering.ui.list.ListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ListTest {

    @After
    public void reset() throws Exception {
        TestUtils.resetInjection();
    }

    @Test
    public void deletedPlantComesBackWithUndo() throws Exception {
        Plant fern = savePlantWithReminder();
        ActivityController<ListActivity> controller = TestUtils.startApp();
        ListActivity list = controller.get();
        RecyclerView plants = showRows(list, 1);

        deleteFirstRow(list, plants, fern);
        waitFor(() -> plants.getAdapter().getItemCount() == 0);
        View undo = list.findViewById(android.support.design.R.id.snackbar_action);
        assertEquals("Undo", ((android.widget.TextView) undo).getText().toString());
        click(undo);

        // Undo restores the row and the plant's reminder, so the deletion had not yet removed the
        // stored data.
        waitFor(() -> plants.getAdapter().getItemCount() == 1);
        assertEquals(1, loadReminders(fern.id).size());
    }

    @Test
    public void deletedPlantIsPurgedWhenTheListStops() throws Exception {
        Plant fern = savePlantWithReminder();
        await(Injection.provideDataRepository().savePlant(plant("Kept", 0), null));
        ActivityController<ListActivity> controller = TestUtils.startApp();
        ListActivity list = controller.get();
        RecyclerView plants = showRows(list, 2);

        deleteFirstRow(list, plants, fern);
        waitFor(() -> plants.getAdapter().getItemCount() == 1);
        // The row is gone but both plants are still stored, because the delete is carried out
        // later.
        assertEquals(2, count("plants"));
        // Stopping the list purges the deleted plant and its single reminder; Kept had none, so
        // reminders drop to zero.
        controller.pause().stop();
        waitFor(() -> count("plants") == 1 && count("reminders") == 0);
    }

    @Test
    public void waterModeExecutesTheCheckedPlants() {
        Plant dry = plant("Dry", 0);
        Plant thirsty = plant("Thirsty", 0);
        Plant wet = plant("Wet", 0);
        // Dry and Thirsty get water reminders due in about an hour, while Wet's comes from
        // reminder with no near due time and is expected unchecked.
        Reminder dryWater = due(dry, 0, 1);
        Reminder thirstyWater = due(thirsty, 0, 1);
        Reminder wetWater = reminder(wet, 0, 3);
        saveAll(Arrays.asList(dry, thirsty, wet), Arrays.asList(dryWater, thirstyWater, wetWater));
        ListActivity list = TestUtils.startApp().get();
        RecyclerView plants = showRows(list, 3);
        FloatingActionButton water = fab(list, R.id.water);
        FloatingActionButton fertilizer = fab(list, R.id.fertilizer);
        // With water due and no fertilizer ready, the water button gets the primary tint and the
        // fertilizer button the darker one.
        assertEquals(ContextCompat.getColor(list, R.color.primary),
                water.getBackgroundTintList().getDefaultColor());
        assertEquals(ContextCompat.getColor(list, R.color.primary_dark),
                fertilizer.getBackgroundTintList().getDefaultColor());

        // The first tap enters water mode: due plants come pre-checked, the other buttons hide and
        // the action bar shows up navigation.
        click(water);
        TestUtils.layout(plants);
        assertTrue(checkBox(plants, 0).isChecked());
        assertTrue(checkBox(plants, 1).isChecked());
        assertFalse(checkBox(plants, 2).isChecked());
        waitFor(() -> fertilizer.getVisibility() != View.VISIBLE
                && fab(list, R.id.add).getVisibility() != View.VISIBLE);
        assertTrue(upShown(list));
        // A row rebound to another plant, as when it is recycled, changes neither plant's check.
        RecyclerView.ViewHolder recycled = plants.findViewHolderForAdapterPosition(0);
        plants.getAdapter().bindViewHolder(recycled, 2);
        plants.getAdapter().bindViewHolder(recycled, 0);
        click(row(plants, 1)); // unchecks Thirsty
        // The second tap executes only the checked plants and leaves the mode.
        click(water);

        waitFor(() -> loadReminders(dry.id).get(0).executed > dryWater.executed);
        Reminder executed = loadReminders(dry.id).get(0);
        // Executing pushes the next trigger more than two hours (7200000 ms) past now, beyond the
        // roughly one hour it was due in.
        assertTrue(executed.next > Utils.now() + 7200000L);
        // Thirsty was unchecked and Wet never checked, so their executed times stay as saved.
        assertEquals(thirstyWater.executed, loadReminders(thirsty.id).get(0).executed);
        assertEquals(wetWater.executed, loadReminders(wet.id).get(0).executed);
        assertFalse(upShown(list));
        TestUtils.layout(plants);
        // Out of the mode, the check boxes are gone from the rows.
        assertEquals(View.GONE, checkBox(plants, 0).getVisibility());
    }

    @Test
    public void backLeavesFertilizerModeWithoutExecuting() {
        Plant rose = plant("Rose", 0);
        Plant fern = plant("Fern", 0);
        // Due within twelve hours is ready for fertilizer
        Reminder roseFertilizer = due(rose, 1, 6);
        // Fern's fertilizer reminder has no near due time and stays unchecked.
        Reminder fernFertilizer = reminder(fern, 1, 3);
        saveAll(Arrays.asList(rose, fern), Arrays.asList(roseFertilizer, fernFertilizer));
        ListActivity list = TestUtils.startApp().get();
        RecyclerView plants = showRows(list, 2);
        FloatingActionButton water = fab(list, R.id.water);
        // One ready fertilizer reminder gives the fertilizer button its own fertilizer tint.
        assertEquals(ContextCompat.getColor(list, R.color.fertilizer), (
                fab(list, R.id.fertilizer)).getBackgroundTintList().getDefaultColor());

        click(fab(list, R.id.fertilizer));
        TestUtils.layout(plants);
        assertTrue(checkBox(plants, 0).isChecked());
        assertFalse(checkBox(plants, 1).isChecked());
        waitFor(() -> water.getVisibility() != View.VISIBLE);

        // Back ends the mode instead of closing the screen and runs no reminder, as Rose's
        // unchanged executed time shows.
        list.onBackPressed();
        assertFalse(upShown(list));
        assertFalse(list.isFinishing());
        waitFor(() -> water.getVisibility() == View.VISIBLE);
        TestUtils.layout(plants);
        assertEquals(View.GONE, checkBox(plants, 0).getVisibility());
        assertEquals(roseFertilizer.executed, loadReminders(rose.id).get(0).executed);
    }

    private static Plant savePlantWithReminder() {
        // Fern gets one reminder of type 0, which the undo and purge tests count.
        Plant fern = plant("Fern", 2);
        saveAll(Arrays.asList(fern), Arrays.asList(reminder(fern, 0, 2)));
        return fern;
    }

    /**
     * A reminder done days ago, due in about the given hours.
     */
    private static Reminder due(Plant plant, int type, int hours) {
        // Example: called at 10:30 with hours 1, the calendar moves to 11:30, hour becomes 11, and
        // executed is set to 11:30 two days earlier; adding hours past midnight rolls the date
        // forward first.
        Calendar due = Calendar.getInstance();
        due.add(Calendar.HOUR_OF_DAY, hours);
        Reminder reminder = reminder(plant, type, 2);
        reminder.hour = due.get(Calendar.HOUR_OF_DAY);
        due.add(Calendar.DATE, -2);
        reminder.executed = due.getTimeInMillis();
        return reminder;
    }

    private static void deleteFirstRow(ListActivity list, RecyclerView plants, Plant plant) {
        assertEquals(plant.name, text(plants, 0, R.id.name));
        // Deleting goes through the edit screen's menu, which finishes with result code 2 and the
        // plant's id under deleted_id.
        EditActivity edit = openEdit(list, row(plants, 0));
        assertTrue(shadowOf(edit).clickMenuItem(R.id.delete));
        assertTrue(edit.isFinishing());
        assertEquals(2, shadowOf(edit).getResultCode());
        Intent result = shadowOf(edit).getResultIntent();
        assertEquals(plant.id, result.getStringExtra("deleted_id"));
        // The result is handed to the list by hand, since Robolectric does not carry it between
        // these separately built activities; the list then offers undo in a snackbar, which is
        // awaited.
        shadowOf(list).receiveResult(new Intent(list, EditActivity.class), 2, result);
        waitFor(() -> list.findViewById(android.support.design.R.id.snackbar_action) != null);
    }

    private static CheckBox checkBox(RecyclerView plants, int position) {
        return row(plants, position).findViewById(R.id.check);
    }

    private static boolean upShown(ListActivity list) {
        // Up navigation is on only while a water or fertilizer mode is active in these tests, so
        // this flag tells whether the list is in a mode.
        return (list.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }
}
