package net.dorbetix.watering.repository;

import android.content.SharedPreferences;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.dorbetix.watering.Utils;
import net.dorbetix.watering.model.Plant;
import net.dorbetix.watering.model.Reminder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts the old JSON data file and its preferences into Plant and Reminder rows.
 */
public class LegacyMigrator {

    private final File mFilesDir;
    private final SharedPreferences mPreferences;

    public LegacyMigrator(File fsFilesDir, SharedPreferences legacyPreferences) {
        mFilesDir = fsFilesDir;
        mPreferences = legacyPreferences;
    }

    public LegacyMappingResult mapLegacyData() {
        try {
            File dataFile = new File(mFilesDir, "flowers.data");
            // The file is deleted before parsing, so a parse error loses the legacy data but keeps
            // migration from retrying on every launch.
            if (dataFile.exists()) {
                // Read the JSON file contents
                String jsonString = readLegacyDataFile(dataFile);
                // Delete the old file regardless
                deleteLegacyDataFile(dataFile);
                // Map the data
                return mapLegacyPlants(jsonString);
            }
        } catch (IOException | JSONException e) {
            Crashlytics.logException(e);
        }
        return null;
    }

    private void deleteLegacyDataFile(File dataFile) {
        if(!dataFile.delete()) {
            Utils.log("Cannot delete old data file");
        }
    }

    private String readLegacyDataFile(File dataFile) throws IOException {
        // Read the data file
        FileInputStream fs = new FileInputStream(dataFile);
        // available() is taken as the whole file size. That holds for local files, and an empty
        // file gives an empty string that makes the JSON parse fail.
        byte[] buffer = new byte[fs.available()];
        while (fs.read(buffer) > 0) {
            // read returns -1 after all data has been read, or 0 for an empty file,
            // and if something goes wrong FileNotFoundException or IOException
            // should be thrown, so no need to try catch this, really.
        }
        fs.close();
        // Decode the data as UTF-8 text
        return new String(buffer, 0, buffer.length, "UTF-8");
    }

    private LegacyMappingResult mapLegacyPlants(String jsonString) throws JSONException {
        JSONObject jsonTop = new JSONObject(jsonString);
        // The data should have "items" array with all plants
        JSONArray jsonPlants = jsonTop.getJSONArray("items");
        List<Plant> plants = new ArrayList<>(jsonPlants.length());
        List<Reminder> reminders = new ArrayList<>(jsonPlants.length());

        // Get reminder hour - globally set to the same for all plants.
        int legacyAlarmHour = getLegacyAlarmHour();

        // Try to map plants and reminders
        for (int i = 0; i < jsonPlants.length(); i++) {
            // Get JSONObject for plant
            JSONObject jsonPlant = jsonPlants.getJSONObject(i);

            // Map plant
            Plant mappedPlant = mapLegacyPlant(jsonPlant);
            plants.add(mappedPlant);

            // Map reminder
            Reminder reminder = mapLegacyReminder(jsonPlant, mappedPlant, legacyAlarmHour);
            reminders.add(reminder);
        }

        return new LegacyMappingResult(plants, reminders);
    }

    /**
     * Only created and icon are migrated; name and notes keep their defaults. Each call makes a
     * new random plant id.
     */
    public Plant mapLegacyPlant(JSONObject jsonPlant) {
        Plant plant = new Plant();
        // Created timestamp
        plant.created = jsonPlant.optLong("created", Utils.now());
        // Icon and photo file
        plant.icon = jsonPlant.optInt("icon", 0);
        if (plant.icon == 1) {
            migrateLegacyPlantPhoto(jsonPlant, plant);
        }
        return plant;
    }

    public Reminder mapLegacyReminder(JSONObject jsonPlant, Plant plant, int legacyAlarmHour) throws JSONException {
        // Adjust the most basic fields
        Reminder reminder = new Reminder();
        reminder.plantId = plant.id;
        reminder.type = 0; // water
        reminder.days = jsonPlant.optInt("days", 5);
        // Days of 0 or below become 1, so next always lands after the executed day.
        if (reminder.days <= 0) reminder.days = 1;
        reminder.hour = legacyAlarmHour;
        reminder.created = plant.created;
        // A missing "modified" throws, and one bad entry aborts the whole migration.
        reminder.executed = jsonPlant.getLong("modified"); // last time watered

        // Calculate when it will be triggered next
        reminder.updateNextTriggering();

        return reminder;
    }



    private void migrateLegacyPlantPhoto(JSONObject jsonPlant, Plant plant) {
        // Legacy photo filename is by plant id
        int legacyPhotoId = jsonPlant.optInt("id", 0);
        File legacyPhotoFile = new File(mFilesDir, legacyPhotoId + ".jpg");
        // The new photo file will be generated with the new plant id,
        // and stored in a different directory
        File newPhotoFile = plant.getPhotoFile(mFilesDir);

        // Just rename the file
        if (legacyPhotoFile.exists()) {
            // On failure, icon falls back to 0 so the UI does not look for a photo that does not
            // exist.
            if(!legacyPhotoFile.renameTo(newPhotoFile)) {
                plant.icon = 0;
                Utils.log("Cannot rename legacy photo");
            }
        } else {
            plant.icon = 0;
            Utils.log("Legacy photo does not exist");
        }
    }

    /**
     * Maps the old named alarm choice to an hour of the day. "auto" and unknown values give 11.
     */
    public int getLegacyAlarmHour() {
        String hours = mPreferences.getString("alarm_time", "auto");
        if ("morning".equals(hours)) return 9;
        if ("noon".equals(hours)) return 13;
        if ("evening".equals(hours)) return 19;
        return 11;
    }

    public static class LegacyMappingResult {
        public List<Plant> plants;
        public List<Reminder> reminders;

        public LegacyMappingResult(List<Plant> plants, List<Reminder> reminders) {
            this.plants = plants;
            this.reminders = reminders;
        }
    }

}
