/*
 * Declares the reminder queries the app runs on the reminders table: a batch upsert, loads ordered
 * by next due time or creation time, a lookup of the single next due reminder, and a batch delete
 * by id. Some results return directly; others come wrapped as an RxJava Maybe or Flowable, so the
 * query runs on subscription.
 */
package net.dorbetix.watering.db;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import io.reactivex.Flowable;
import io.reactivex.Maybe;

import java.util.List;

import net.dorbetix.watering.model.Reminder;

@Dao
public interface ReminderDao {

	@Insert(onConflict = OnConflictStrategy.REPLACE)
	void saveReminders(List<Reminder> reminders);

	@Query("SELECT * FROM reminders ORDER BY reminder_next ASC")
	List<Reminder> loadAllReminders();

	@Query("SELECT * FROM reminders WHERE reminder_plant_id IN (:plantIds) AND reminder_type = :type ORDER BY reminder_next ASC")
	List<Reminder> loadRemindersForPlants(List<String> plantIds, int type);

	@Query("SELECT * FROM reminders WHERE reminder_plant_id = :plantId ORDER BY reminder_created ASC")
	Maybe<List<Reminder>> loadRemindersByPlant(String plantId);

	/**
	 * Only reminders whose plant is not marked deleted and whose next time is strictly after the
	 * given value qualify, and the earliest one wins.
	 */
	@Query("SELECT reminders.* FROM reminders JOIN plants ON plant_id = reminder_plant_id WHERE plant_deleted = 0 AND reminder_next > :after ORDER BY reminder_next ASC LIMIT 0, 1")
	Flowable<Reminder> loadNextReminder(long after);

	@Query("SELECT reminders.* FROM reminders JOIN plants ON plant_id = reminder_plant_id WHERE plant_deleted = 0 AND reminder_next > :after ORDER BY reminder_next ASC LIMIT 0, 1")
	Reminder loadNextReminderSync(long after);

	@Query("DELETE FROM reminders WHERE reminder_id IN (:ids)")
	void deleteReminders(List<String> ids);

}
