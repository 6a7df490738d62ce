/*
 * Turns Room DAO calls into RxJava streams that run on the IO scheduler and deliver results on the
 * Android main thread; the two blocking getNextReminderSync variants are the exception. Reads
 * combine plants with their reminders into PlantWithReminders, ordered with reminder-holding
 * plants first. Writes normalise data first, trimming plant text and recomputing each reminder's
 * next time. Photo files are copied from a content URI into the plant's photo path. Legacy data is
 * imported through LegacyMigrator whenever the plant list is requested.
 */
package net.dorbetix.watering.repository;

import android.content.ContentResolver;
import android.net.Uri;

import com.crashlytics.android.Crashlytics;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.dorbetix.watering.Utils;
import net.dorbetix.watering.db.AppDatabase;
import net.dorbetix.watering.model.Plant;
import net.dorbetix.watering.model.PlantWithReminders;
import net.dorbetix.watering.model.Reminder;

public class DataRepository {

    private final AppDatabase mDb;
    private final File mFilesDir;
    private final ContentResolver mContentResolver;
    private final LegacyMigrator mLegacyMigrator;

    public DataRepository(
            AppDatabase database,
            File filesDir,
            ContentResolver contentResolver,
            LegacyMigrator legacyMigrator) {
        mDb = database;
        mFilesDir = filesDir;
        mContentResolver = contentResolver;
        mLegacyMigrator = legacyMigrator;
    }

    /**
     * Starts the legacy import on every call without waiting for it, and its errors are only
     * logged. Once the migrator has deleted the old file, later imports find nothing to do. Each
     * emitted plant list is rebuilt on the IO thread with a blocking reminder query.
     */
    public Flowable<List<PlantWithReminders>> getPlants() {
        // Kick off a migration task, it only does work while legacy data exists.
        migrateLegacyData().subscribe(() -> {}, Crashlytics::logException);

        return mDb.plantDao().loadAllPlants()
            .<List<PlantWithReminders>>map(plants -> {
                // Map plants to a hashmap
                Map<String, PlantWithReminders> remPlants = new LinkedHashMap<>();
                // The LinkedHashMap keeps the DAO's plant order and lets reminders find their
                // plant by id.
                for(Plant plant : plants) {
                    remPlants.put(plant.id, new PlantWithReminders(plant));
                }
                // Map reminders back to plants,
                // the first one seen per type is taken as the next to trigger.
                List<Reminder> reminders = mDb.reminderDao().loadAllReminders();
                for(Reminder reminder : reminders) {
                    // Reminders whose plant id is absent from the loaded list are skipped.
                    if (remPlants.containsKey(reminder.plantId)) {
                        PlantWithReminders plantWithReminders = remPlants.get(reminder.plantId);
                        if (reminder.type == 1) {
                            // Fertilizing
                            if (plantWithReminders.fertilizerNext == 0) {
                                plantWithReminders.fertilizerNext = reminder.next;
                                // Total is the interval in milliseconds: executed at 1,000 with
                                // next at 259,201,000, three days later, gives 259,200,000.
                                plantWithReminders.fertilizerTotal = reminder.next - reminder.executed;
                            }
                        } else {
                            // Watering
                            if (plantWithReminders.waterNext == 0) {
                                plantWithReminders.waterNext = reminder.next;
                                plantWithReminders.waterTotal = reminder.next - reminder.executed;
                            }
                        }
                    }
                }

                // Order plants with reminders first and the ones without reminders last
                remPlants = customPlantsOrder(remPlants);

                return new ArrayList<>(remPlants.values());
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
    }

    public Flowable<Plant> getPlant(String plantId) {
        return mDb.plantDao().loadPlantById(plantId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Trims name to 100 and notes to 4000 UTF-16 chars, changing the passed plant in place. It
     * then saves the plant before copying the photo, so the row is stored even if the copy fails.
     * A photo is copied only when icon is 1 and a URI is given; otherwise any earlier photo file
     * stays as it was.
     */
    public Completable savePlant(Plant plant, Uri photo) {
        return Completable.fromAction(() -> {
            // Length fixing before the plant goes to DB
            if(plant.name != null && plant.name.length() > 100) {
                plant.name = plant.name.substring(0, 100);
            }
            if (plant.notes != null && plant.notes.length() > 4000) {
                plant.notes = plant.notes.substring(0, 4000);
            }
            mDb.plantDao().savePlant(plant);
            if (plant.icon == 1 && photo != null) {
                copyPhoto(photo, plant.getPhotoFile(mFilesDir));
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
    }

    public Completable deletePlant(String plantId) {
        return Completable.fromAction(() -> mDb.plantDao().deletePlant(plantId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Completable restorePlant(String plantId) {
        return Completable.fromAction(() -> mDb.plantDao().restorePlant(plantId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Completable purgeDeletedPlants() {
        return Completable.fromAction(() -> mDb.plantDao().purgeDeletedPlants())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Maybe<List<Reminder>> getPlantReminders(String plantId) {
        return mDb.reminderDao().loadRemindersByPlant(plantId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Recomputes next for every reminder from its own executed, days and hour, so callers only
     * need to set those. The passed objects are changed in place.
     */
    public Completable saveReminders(List<Reminder> reminders) {
        return Completable.fromAction(() -> {
            for(Reminder reminder : reminders) {
                reminder.updateNextTriggering();
            }
            mDb.reminderDao().saveReminders(reminders);
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
    }

    public Completable deleteReminders(List<String> reminderIds) {
        return Completable.fromAction(() -> mDb.reminderDao().deleteReminders(reminderIds))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Marks reminders of one type as done now for the given plants. The first reminder the DAO
     * returns for each plant is always reset; later ones for the same plant are reset only when
     * already due. Example: plant A with reminders due tomorrow then yesterday resets both; due
     * tomorrow then next week resets only the first. Every loaded reminder is saved, changed or
     * not.
     */
    public Completable executeRemindersForPlants(List<String> plantIds, int type) {
        return Completable.fromAction(() -> {
            long now = Utils.now();
            Set<String> executed = new HashSet<>(plantIds.size());
            List<Reminder> reminders = mDb.reminderDao().loadRemindersForPlants(plantIds, type);
            for(Reminder reminder : reminders) {
                if(!executed.contains(reminder.plantId) || reminder.next <= now) {
                    executed.add(reminder.plantId);
                    reminder.executed = now;
                    reminder.updateNextTriggering();
                }
            }
            mDb.reminderDao().saveReminders(reminders);
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The time cutoff is taken when this method is called, not at each later emission.
     */
    public Flowable<Reminder> getNextReminder() {
        return mDb.reminderDao().loadNextReminder(Utils.now())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Queries on the calling thread with the current time, so it has to be called from a
     * background thread.
     */
    public Reminder getNextReminderSync() {
        return mDb.reminderDao().loadNextReminderSync(Utils.now());
    }

    /**
     * The first reminder after the given time (ms); blocking like getNextReminderSync().
     */
    public Reminder getNextReminderSync(long after) {
        return mDb.reminderDao().loadNextReminderSync(after);
    }

    /**
     * The result is null when there is no legacy file or it could not be read or parsed, and then
     * nothing is written. Plants are saved before their reminders.
     */
    public Completable migrateLegacyData() {
        return Completable.fromAction(() -> {
            // Try to map legacy data and save it
            LegacyMigrator.LegacyMappingResult result = mLegacyMigrator.mapLegacyData();
            if (result != null) {
                mDb.plantDao().savePlants(result.plants);
                mDb.reminderDao().saveReminders(result.reminders);
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Errors are logged, not thrown, so the save still completes. The streams are closed either way.
     */
    private void copyPhoto(Uri photoUri, File destination) {
        try (InputStream in = mContentResolver.openInputStream(photoUri);
             OutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[1024];
            int bytes;
            // Copies in 1 KB chunks until read returns -1 at the end of the stream.
            while ((bytes = in.read(buffer)) > 0) {
                out.write(buffer, 0, bytes);
            }
        } catch (IOException e) {
            Crashlytics.logException(e);
            Utils.log(e.getMessage());
        }
    }

    /**
     * A stable split: plants with any next time keep their relative order ahead of those with
     * none. Example: A(none), B(water), C(none), D(fertilizer) becomes B, D, A, C.
     */
    private Map<String, PlantWithReminders> customPlantsOrder(Map<String, PlantWithReminders> origMap) {
        Map<String, PlantWithReminders> targetMap = new LinkedHashMap<>();
        Map<String, PlantWithReminders> plantsWithoutReminders = new LinkedHashMap<>();

        for (Map.Entry<String, PlantWithReminders> e : origMap.entrySet()) {
            if (e.getValue().waterNext != 0 || e.getValue().fertilizerNext != 0) {
                targetMap.put(e.getKey(), e.getValue());
            } else {
                plantsWithoutReminders.put(e.getKey(), e.getValue());
            }
        }

        for (Map.Entry<String, PlantWithReminders> e : plantsWithoutReminders.entrySet()) {
            targetMap.put(e.getKey(), e.getValue());
        }

        return targetMap;
    }

}
