/*
 * Robolectric tests that drive the edit screen from the list screen. Each test starts the app and
 * opens EditActivity with the intent the list starts. It then changes fields, the icon, a photo or
 * reminders through real clicks and dialogs, and saves through the menu. Finally it checks the
 * list rows and what the data repository returns. The static helpers wrap clicking, menus, dialogs
 * and repository loads; most of them wait with waitFor, because saved and loaded data arrives
 * after the call. AlarmTest also uses these helpers.
 */
package net.dorbetix.watering;

import static net.dorbetix.watering.StartTest.plant;
import static net.dorbetix.watering.StartTest.reminder;
import static net.dorbetix.watering.StartTest.row;
import static net.dorbetix.watering.StartTest.saveAll;
import static net.dorbetix.watering.StartTest.showRows;
import static net.dorbetix.watering.StartTest.text;
import static net.dorbetix.watering.TestUtils.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import net.dorbetix.watering.di.Injection;
import net.dorbetix.watering.model.Plant;
import net.dorbetix.watering.model.PlantWithReminders;
import net.dorbetix.watering.model.Reminder;
import net.dorbetix.watering.ui.edit.EditActivity;
import net.dorbetix.watering.ui.list.ListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import butterknife.internal.DebouncingOnClickListener;

@RunWith(RobolectricTestRunner.class)
public class EditTest {

    @After
    public void reset() throws Exception {
        TestUtils.resetInjection();
    }

    @Test
    public void newPlantIsSavedWithNameNotesAndIcon() {
        ListActivity list = TestUtils.startApp().get();
        EditActivity edit = openEdit(list, list.findViewById(R.id.add));
        // The list opens a new plant without plant_id, so the delete item is hidden.
        assertFalse(menu(edit).findItem(R.id.delete).isVisible());

        ((EditText) edit.findViewById(R.id.name)).setText("Fern");
        ((EditText) edit.findViewById(R.id.notes)).setText("North window");
        // Cactus is icon 3, which is checked below on the saved plant and on its row's drawable.
        click(edit.findViewById(R.id.icon_cactus));
        save(edit);

        RecyclerView plants = showRows(list, 1);
        assertEquals("Fern", text(plants, 0, R.id.name));
        ImageView icon = row(plants, 0).findViewById(R.id.icon);
        assertEquals(R.drawable.plant_cactus, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // loadPlant takes the first plant the repository returns, and here that is the only one.
        Plant saved = loadPlant();
        assertEquals("North window", saved.notes);
        assertEquals(3, saved.icon);
    }

    @Test
    public void newPlantWithoutNameShowsDummy() {
        ListActivity list = TestUtils.startApp().get();
        // Saved at once, so the plant has neither a name nor notes.
        save(openEdit(list, list.findViewById(R.id.add)));

        RecyclerView plants = showRows(list, 1);
        assertEquals(View.GONE, row(plants, 0).findViewById(R.id.name).getVisibility());
        assertEquals(View.VISIBLE, row(plants, 0).findViewById(R.id.dummy).getVisibility());
    }

    @Test
    public void savedPlantOpensFromItsRowAndIsRenamed() {
        Plant fern = plant("Fern", 2);
        fern.notes = "Shade";
        saveAll(Collections.singletonList(fern), Collections.singletonList(reminder(fern, 0, 4)));
        ListActivity list = TestUtils.startApp().get();
        RecyclerView plants = showRows(list, 1);

        EditActivity edit = openEdit(list, row(plants, 0));
        EditText name = edit.findViewById(R.id.name);
        RecyclerView reminders = edit.findViewById(R.id.reminders);
        // The edit screen fills in from the model's observed data after it starts, so the test
        // waits for both the name and the reminder row.
        waitFor(() -> "Fern".equals(name.getText().toString())
                && reminders.getAdapter().getItemCount() == 1);
        assertEquals("Shade", ((EditText) edit.findViewById(R.id.notes)).getText().toString());
        assertEquals(R.drawable.plant_leaf, shadowOf(((ImageView) edit.findViewById(R.id.icon))
                .getDrawable()).getCreatedFromResId());
        TestUtils.layout(reminders);
        assertEquals("4 days", text(reminders, 0, R.id.days));
        assertTrue(menu(edit).findItem(R.id.delete).isVisible());

        name.setText("Big fern");
        save(edit);
        waitFor(() -> {
            TestUtils.layout(plants);
            return "Big fern".equals(text(plants, 0, R.id.name));
        });
        // Saving the plant again keeps its reminder, also when the plant alone is saved.
        assertTrue(text(plants, 0, R.id.waterRemaining).contains("4 days"));
        TestUtils.await(Injection.provideDataRepository().savePlant(fern, null));
        assertEquals(1, loadReminders(fern.id).size());
    }

    @Test
    public void cameraPhotoIsCopiedToThePlantsPhotoFile() throws IOException {
        ListActivity list = TestUtils.startApp().get();
        EditActivity edit = openEdit(list, list.findViewById(R.id.add));
        // The camera must get a content uri from the FileProvider, not a file uri.
        Intent camera = startPicker(edit, R.id.camera, MediaStore.ACTION_IMAGE_CAPTURE);
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // The test acts as the camera app by writing the image into the cache file that
        // cameraClick handed out.
        byte[] photo = writePhoto(new File(edit.getCacheDir(), "camera.jpg"));
        // A camera result carries no data; EditActivity needs only RESULT_OK and the request code,
        // since the uri is already in the model.
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        save(edit);
        assertPhotoSaved(list, photo);
    }

    @Test
    public void galleryPhotoIsCopiedToThePlantsPhotoFile() throws IOException {
        ListActivity list = TestUtils.startApp().get();
        EditActivity edit = openEdit(list, list.findViewById(R.id.add));
        Intent gallery = startPicker(edit, R.id.gallery, Intent.ACTION_GET_CONTENT);
        File picked = new File(edit.getCacheDir(), "picked.jpg");
        byte[] photo = writePhoto(picked);
        // The gallery result carries the picked file's uri as its data, and EditActivity keeps
        // that uri as the temporary photo.
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        save(edit);
        assertPhotoSaved(list, photo);
    }

    @Test
    public void remindersAreAddedChangedRemovedAndSaved() {
        ListActivity list = TestUtils.startApp().get();
        EditActivity edit = openEdit(list, list.findViewById(R.id.add));
        RecyclerView reminders = edit.findViewById(R.id.reminders);

        click(edit.findViewById(R.id.add));
        pickDialogItem(0); // water
        click(edit.findViewById(R.id.add));
        pickDialogItem(1); // fertilizer
        TestUtils.layout(reminders);
        assertEquals(2, reminders.getAdapter().getItemCount());
        assertEquals("5 days", text(reminders, 0, R.id.days));
        assertEquals("30 days", text(reminders, 1, R.id.days));

        click(row(reminders, 0).findViewById(R.id.days));
        // Position 2 of the days dialog is 3 days, since position 0 is one day.
        pickDialogItem(2);
        TestUtils.layout(reminders);
        click(row(reminders, 0).findViewById(R.id.hour));
        // Position 3 of the hour dialog must give hour 9, as the check below shows.
        pickDialogItem(3);
        TestUtils.layout(reminders);
        assertEquals("3 days", text(reminders, 0, R.id.days));
        assertEquals(Utils.formatHour(edit, 9), text(reminders, 0, R.id.hour));

        // Removes the second reminder, the fertilizer one.
        click(row(reminders, 1).findViewById(R.id.remove));
        TestUtils.layout(reminders);
        assertEquals(1, reminders.getAdapter().getItemCount());
        save(edit);

        RecyclerView plants = showRows(list, 1);
        String id = loadPlant().id;
        // The reminder may be stored after the plant's row appears, so the test waits until
        // exactly one is loaded.
        waitFor(() -> loadReminders(id).size() == 1);
        List<Reminder> saved = loadReminders(id);
        Reminder water = saved.get(0);
        assertEquals(0, water.type);
        assertEquals(3, water.days);
        assertEquals(9, water.hour);
        long next = water.next;
        // Recomputing next on the loaded reminder must give the stored value, so the saved next
        // agrees with the saved days and hour.
        water.updateNextTriggering();
        assertEquals(water.next, next);
        waitFor(() -> {
            TestUtils.layout(plants);
            return text(plants, 0, R.id.waterRemaining).length() > 0;
        });
        // Only the watering reminder is left, so the fertilizer line stays hidden.
        assertEquals(View.GONE, row(plants, 0).findViewById(R.id.fertilizerRemaining).getVisibility());
    }

    @Test
    public void tutorialShowsOnlyForTheFirstPlants() {
        ListActivity list = TestUtils.startApp().get();
        EditActivity first = openEdit(list, list.findViewById(R.id.add));
        assertEquals(View.VISIBLE, first.findViewById(R.id.tutorial).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.arrow_photo).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.arrow_reminders).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.arrow_save).getVisibility());
        save(first);
        RecyclerView plants = list.findViewById(R.id.plants);
        waitFor(() -> plants.getAdapter().getItemCount() == 1);
        // A second plant, also saved without a name; the third edit screen is the first without
        // the tutorial.
        save(openEdit(list, list.findViewById(R.id.add)));
        waitFor(() -> plants.getAdapter().getItemCount() == 2);

        EditActivity third = openEdit(list, list.findViewById(R.id.add));
        assertEquals(View.GONE, third.findViewById(R.id.tutorial).getVisibility());
        assertEquals(View.GONE, third.findViewById(R.id.arrow_save).getVisibility());
    }

    /**
     * Taps a photo button; the app it starts is to answer with its action.
     */
    private static Intent startPicker(EditActivity edit, int button, String action) {
        click(edit.findViewById(button));
        // getNextStartedActivityForResult takes the intent off Robolectric's record, so each
        // started intent is seen once.
        Intent intent = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(action, intent.getAction());
        return intent;
    }

    /**
     * The saved plant has icon 1 and the photo in its file, which its row shows.
     */
    private static void assertPhotoSaved(ListActivity list, byte[] photo) throws IOException {
        showRows(list, 1);
        Plant saved = loadPlant();
        assertEquals(1, saved.icon);
        File copy = saved.getPhotoFile(list.getFilesDir());
        // The copy into the plant's photo file may finish after the row appears, so the test waits
        // for the full length before comparing bytes.
        waitFor(() -> copy.length() == photo.length);
        assertArrayEquals(photo, Files.readAllBytes(copy.toPath()));

        // A freshly started list must load the photo from the saved file and show it as a bitmap
        // drawable.
        RecyclerView reopened = showRows(TestUtils.startApp().get(), 1);
        ImageView icon = row(reopened, 0).findViewById(R.id.icon);
        assertTrue(icon.getDrawable() instanceof BitmapDrawable);
    }

    /**
     * Clicks a view of the list screen and starts the edit screen it asks for.
     */
    static EditActivity openEdit(ListActivity list, View view) {
        click(view);
        // Robolectric records the intent the list starts for a result but doesn't launch it, so
        // the test builds the edit activity from that intent.
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        // setup runs the activity through create, start and resume.
        return Robolectric.buildActivity(EditActivity.class, intent).setup().get();
    }

    static void click(View view) {
        // ButterKnife's debouncing re-enables clicks from the main looper, which each test renews.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        view.performClick();
        waitFor(() -> true);
    }

    static Menu menu(Activity activity) {
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // The toolbar menu is filled after the activity starts, so the test waits until it has
        // items.
        waitFor(() -> menu.size() > 0);
        return menu;
    }

    static void save(EditActivity edit) {
        // clickMenuItem is false when the item isn't handled; the save branch finishes the
        // activity, which the second check confirms.
        assertTrue(shadowOf(edit).clickMenuItem(R.id.save));
        assertTrue(edit.isFinishing());
    }

    static void pickDialogItem(int position) {
        // The latest dialog may still be an older one that has been dismissed, so the test waits
        // for one that is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(position);
        // Waits until the item click has closed the dialog, so the next pickDialogItem can't take
        // it for a new one.
        waitFor(() -> !dialog.isShowing());
    }

    static Plant loadPlant() {
        return loadPlants().get(0);
    }

    /**
     * The list's plants as the repository gives them, a copy that the test may reorder.
     */
    static List<PlantWithReminders> loadPlants() {
        AtomicReference<List<PlantWithReminders>> plants = new AtomicReference<>();
        // firstElement keeps only the first list the plant stream emits.
        Injection.provideDataRepository().getPlants().firstElement().subscribe(plants::set);
        waitFor(() -> plants.get() != null);
        return new ArrayList<>(plants.get());
    }

    static List<Reminder> loadReminders(String plantId) {
        AtomicReference<List<Reminder>> reminders = new AtomicReference<>();
        // Each emission overwrites the reference, so the list returned is the latest one seen when
        // the wait ends.
        Injection.provideDataRepository().getPlantReminders(plantId).subscribe(reminders::set);
        waitFor(() -> reminders.get() != null);
        return reminders.get();
    }

    static byte[] writePhoto(File file) throws IOException {
        // A one-pixel image
        byte[] photo = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNQaFAAAAGEAMFhTfg1AAAAAElFTkSuQmCC");
        // The exact bytes written are returned, and the tests compare them with the plant's photo
        // file.
        Files.write(file.toPath(), photo);
        return photo;
    }
}
