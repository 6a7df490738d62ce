/*
 * Checks that a legacy data file, a preferences entry and a photo found in the app's files
 * directory become stored plants with water reminders when the list screen starts, and that the
 * old files are removed. A second case shows that one malformed entry makes the whole file import
 * nothing.
 */
package net.dorbetix.watering;

import static net.dorbetix.watering.EditTest.loadPlants;
import static net.dorbetix.watering.EditTest.loadReminders;
import static net.dorbetix.watering.TestUtils.count;
import static net.dorbetix.watering.TestUtils.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.List;

import net.dorbetix.watering.model.PlantWithReminders;
import net.dorbetix.watering.model.Reminder;
import net.dorbetix.watering.ui.list.ListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MigrationTest {

    /**
     * Fixed times written into every item; migrated plants keep CREATED as created and MODIFIED as
     * their water reminder's executed time.
     */
    private static final long CREATED = 1500000000000L;
    private static final long MODIFIED = 1700000000000L;

    private final Context mApp = RuntimeEnvironment.getApplication();
    private final File mFiles = mApp.getFilesDir();

    @After
    public void reset() throws Exception {
        TestUtils.resetInjection();
    }

    @Test
    public void olderAppsPlantsAreMigratedOnStart() throws Exception {
        // The stored evening setting turns into a reminder hour of 19.
        mApp.getSharedPreferences("waterbot_preferences", Context.MODE_PRIVATE).edit()
                .putString("alarm_time", "evening").commit();
        byte[] photo = {1, 2, 3};
        // Only item 7 has a photo file, so it keeps icon 1; item 8 also has icon 1 but no photo
        // and ends up with icon 0.
        Files.write(new File(mFiles, "7.jpg").toPath(), photo);
        Files.write(new File(mFiles, "flowers.data").toPath(), ("{\"items\":["
                + item(7, 1, 4) + "," + item(8, 1, 0) + "," + item(9, 3, 6) + "]}")
                .getBytes(StandardCharsets.UTF_8));

        ListActivity list = TestUtils.startApp().get();
        RecyclerView plants = list.findViewById(R.id.plants);
        // Three rows and three reminders: each item becomes one plant with one water reminder.
        waitFor(() -> plants.getAdapter().getItemCount() == 3 && count("reminders") == 3);
        assertFalse(new File(mFiles, "flowers.data").exists());

        List<PlantWithReminders> migrated = loadPlants();
        // Sorting by icon gives item 8 (icon 0), item 7 (icon 1) and item 9 (icon 3), the order
        // the checks below rely on.
        migrated.sort(Comparator.comparingInt(plant -> plant.icon));
        // The one without its old photo falls back to the default icon.
        assertEquals(0, migrated.get(0).icon);
        assertEquals(1, migrated.get(1).icon);
        assertEquals(3, migrated.get(2).icon);
        for (PlantWithReminders plant : migrated) {
            assertEquals(CREATED, plant.created);
            Reminder water = loadReminders(plant.id).get(0);
            assertEquals(0, water.type);
            assertEquals(19, water.hour);
            assertEquals(MODIFIED, water.executed);
            long next = water.next;
            // Recomputing next from the migrated fields yields the stored value, so migration set
            // next consistently with hour, days and executed.
            water.updateNextTriggering();
            assertEquals(water.next, next);
            if (plant.icon == 1) {
                assertEquals(4, water.days);
                // The photo is moved to the plant's own photo file with its bytes intact, and
                // 7.jpg is gone afterwards.
                assertArrayEquals(photo, Files.readAllBytes(plant.getPhotoFile(mFiles).toPath()));
            }
        }
        // Days of 0 become 1.
        assertEquals(1, loadReminders(migrated.get(0).id).get(0).days);
        assertFalse(new File(mFiles, "7.jpg").exists());
    }

    @Test
    public void fileWithAnEntryWithoutModifiedMigratesNothing() throws Exception {
        // The second item lacks modified, so nothing is imported, not even the valid first item,
        // yet the file is still deleted.
        Files.write(new File(mFiles, "flowers.data").toPath(), ("{\"items\":[" + item(1, 0, 3)
                + ",{\"id\":2,\"icon\":0,\"created\":1,\"days\":3}]}").getBytes(StandardCharsets.UTF_8));

        ListActivity list = TestUtils.startApp().get();
        waitFor(() -> !new File(mFiles, "flowers.data").exists());
        waitFor(() -> list.findViewById(R.id.empty).isShown());
        assertEquals(0, count("plants"));
    }

    /**
     * Builds one item in the legacy JSON format; id, icon and days vary while both times stay
     * fixed.
     */
    private static String item(int id, int icon, int days) {
        return "{\"id\":" + id + ",\"icon\":" + icon + ",\"created\":" + CREATED
                + ",\"modified\":" + MODIFIED + ",\"days\":" + days + "}";
    }
}
