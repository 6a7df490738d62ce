/*
 * Room database exposing one data-access object each for the plants and reminders tables.
 */
package net.dorbetix.watering.db;

import android.arch.persistence.room.RoomDatabase;

@SuppressWarnings("unused")
public abstract class AppDatabase extends RoomDatabase {
    public abstract PlantDao plantDao();
    public abstract ReminderDao reminderDao();
}
