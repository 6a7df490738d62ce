/*
 * Opens and checks the SQLite database behind AppDatabase and hands out one DAO instance per kind.
 * createOpenHelper wires a RoomOpenHelper callback that creates both tables on a fresh database,
 * turns on foreign keys at every open, and compares the on-disk schema with the expected one after
 * a migration. Reminders reference plants with ON DELETE CASCADE, so removing a plant row removes
 * its reminders while foreign keys are on. clearAllTables wipes both tables inside one transaction
 * and then compacts the file. The InvalidationTracker watches both tables, which is how the DAOs'
 * Flowables learn about writes.
 */
package net.dorbetix.watering.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("all")
public class AppDatabase_Impl extends AppDatabase {
  private volatile PlantDao _plantDao;

  private volatile ReminderDao _reminderDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) declares schema version 1. The first string passed after the delegate must stay
    // identical to the one written into room_master_table in createAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `plants` (`plant_id` TEXT NOT NULL, `plant_icon` INTEGER NOT NULL, `plant_name` TEXT, `plant_notes` TEXT, `plant_created` INTEGER NOT NULL, `plant_deleted` INTEGER NOT NULL, PRIMARY KEY(`plant_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `reminders` (`reminder_id` TEXT NOT NULL, `reminder_plant_id` TEXT, `reminder_type` INTEGER NOT NULL, `reminder_days` INTEGER NOT NULL, `reminder_hour` INTEGER NOT NULL, `reminder_created` INTEGER NOT NULL, `reminder_executed` INTEGER NOT NULL, `reminder_next` INTEGER NOT NULL, PRIMARY KEY(`reminder_id`), FOREIGN KEY(`reminder_plant_id`) REFERENCES `plants`(`plant_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Indexes the foreign-key column. Cascade deletes and the reminders join in
        // PlantDao_Impl.loadAllPlants look up reminders by plant through this index.
        _db.execSQL("CREATE  INDEX `index_reminders_reminder_plant_id` ON `reminders` (`reminder_plant_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Keeps the schema identity string in one fixed row. The row is replaced on each create,
        // never duplicated.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"85cd1a4f26bc1137f349a81fcf97e727\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `plants`");
        _db.execSQL("DROP TABLE IF EXISTS `reminders`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks were registered on the database builder.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set first, so the invalidation tracker and user callbacks below see the
        // opened handle.
        mDatabase = _db;
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Prepares change tracking on this connection, so writes to plants or reminders can notify
        // observers.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Describes each table as expected and compares it with what TableInfo.read finds on disk.
        // Any difference in a column's type, nullability or key position, or in a foreign key or
        // index, throws IllegalStateException with both descriptions, so a bad migration fails at
        // open instead of later.
        final HashMap<String, TableInfo.Column> _columnsPlants = new HashMap<String, TableInfo.Column>(6);
        // The Column arguments are name, type affinity, NOT NULL flag, and position in the primary
        // key, where 1 means the first key column and 0 means not part of the key.
        _columnsPlants.put("plant_id", new TableInfo.Column("plant_id", "TEXT", true, 1));
        _columnsPlants.put("plant_icon", new TableInfo.Column("plant_icon", "INTEGER", true, 0));
        _columnsPlants.put("plant_name", new TableInfo.Column("plant_name", "TEXT", false, 0));
        _columnsPlants.put("plant_notes", new TableInfo.Column("plant_notes", "TEXT", false, 0));
        _columnsPlants.put("plant_created", new TableInfo.Column("plant_created", "INTEGER", true, 0));
        _columnsPlants.put("plant_deleted", new TableInfo.Column("plant_deleted", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlants = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPlants = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPlants = new TableInfo("plants", _columnsPlants, _foreignKeysPlants, _indicesPlants);
        final TableInfo _existingPlants = TableInfo.read(_db, "plants");
        if (! _infoPlants.equals(_existingPlants)) {
          throw new IllegalStateException("Migration didn't properly handle plants(net.dorbetix.watering.model.Plant).\n"
                  + " Expected:\n" + _infoPlants + "\n"
                  + " Found:\n" + _existingPlants);
        }
        final HashMap<String, TableInfo.Column> _columnsReminders = new HashMap<String, TableInfo.Column>(8);
        _columnsReminders.put("reminder_id", new TableInfo.Column("reminder_id", "TEXT", true, 1));
        _columnsReminders.put("reminder_plant_id", new TableInfo.Column("reminder_plant_id", "TEXT", false, 0));
        _columnsReminders.put("reminder_type", new TableInfo.Column("reminder_type", "INTEGER", true, 0));
        _columnsReminders.put("reminder_days", new TableInfo.Column("reminder_days", "INTEGER", true, 0));
        _columnsReminders.put("reminder_hour", new TableInfo.Column("reminder_hour", "INTEGER", true, 0));
        _columnsReminders.put("reminder_created", new TableInfo.Column("reminder_created", "INTEGER", true, 0));
        _columnsReminders.put("reminder_executed", new TableInfo.Column("reminder_executed", "INTEGER", true, 0));
        _columnsReminders.put("reminder_next", new TableInfo.Column("reminder_next", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReminders = new HashSet<TableInfo.ForeignKey>(1);
        // The arguments are parent table, ON DELETE action, ON UPDATE action, child columns and
        // parent columns. They must mirror the FOREIGN KEY clause in createAllTables, or
        // validation fails.
        _foreignKeysReminders.add(new TableInfo.ForeignKey("plants", "CASCADE", "NO ACTION",Arrays.asList("reminder_plant_id"),Arrays.asList("plant_id")));
        final HashSet<TableInfo.Index> _indicesReminders = new HashSet<TableInfo.Index>(1);
        // false marks the index as not unique, since one plant may have several reminders.
        _indicesReminders.add(new TableInfo.Index("index_reminders_reminder_plant_id", false, Arrays.asList("reminder_plant_id")));
        final TableInfo _infoReminders = new TableInfo("reminders", _columnsReminders, _foreignKeysReminders, _indicesReminders);
        final TableInfo _existingReminders = TableInfo.read(_db, "reminders");
        if (! _infoReminders.equals(_existingReminders)) {
          throw new IllegalStateException("Migration didn't properly handle reminders(net.dorbetix.watering.model.Reminder).\n"
                  + " Expected:\n" + _infoReminders + "\n"
                  + " Found:\n" + _existingReminders);
        }
      }
    }, "85cd1a4f26bc1137f349a81fcf97e727", "19ae814cde21b217cb82a077ab2e8ca8");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The configured factory opens the actual database file, and the callback above runs through
    // it on create, open and migration.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Clearing blocks on disk I/O, so it is refused on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // From Lollipop on, foreign-key checks are deferred inside the transaction. Older versions
    // instead switch enforcement off before the transaction, because SQLite ignores a foreign_keys
    // change made inside one.
    boolean _supportsDeferForeignKeys = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        // Deferring moves the foreign-key checks to commit, so the order of the two DELETEs cannot
        // fail the transaction halfway.
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      // Deleting plants also cascades to their reminders while enforcement is on. The explicit
      // reminders delete still clears reminders whose reminder_plant_id is NULL.
      _db.execSQL("DELETE FROM `plants`");
      _db.execSQL("DELETE FROM `reminders`");
      super.setTransactionSuccessful();
    } finally {
      // This runs even if a DELETE threw. Without setTransactionSuccessful, endTransaction rolls
      // back both deletes.
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // Checkpoints the write-ahead log before VACUUM so freed pages can be reclaimed. VACUUM
      // cannot run inside a transaction, which is why the check follows.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Every table read by a Flowable must be listed here, or writes to it would not trigger a
    // re-query.
    return new InvalidationTracker(this, "plants","reminders");
  }

  @Override
  public PlantDao plantDao() {
    // Double-checked lazy creation: the volatile read skips the lock once the DAO exists, and the
    // lock on this database ensures at most one PlantDao_Impl is built.
    if (_plantDao != null) {
      return _plantDao;
    } else {
      synchronized(this) {
        if(_plantDao == null) {
          _plantDao = new PlantDao_Impl(this);
        }
        return _plantDao;
      }
    }
  }

  @Override
  public ReminderDao reminderDao() {
    // Same lazy pattern as plantDao, giving one ReminderDao_Impl per database.
    if (_reminderDao != null) {
      return _reminderDao;
    } else {
      synchronized(this) {
        if(_reminderDao == null) {
          _reminderDao = new ReminderDao_Impl(this);
        }
        return _reminderDao;
      }
    }
  }
}
