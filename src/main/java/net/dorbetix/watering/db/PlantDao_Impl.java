/*
 * Implements plant storage on top of Room's SQLite handle. Writes go through either an INSERT OR
 * REPLACE adapter or one of three reusable prepared statements, and each write runs in its own
 * transaction. Reads return RxJava Flowables that re-run their query whenever a watched table
 * changes. Deletion is soft: deletePlant and restorePlant flip plant_deleted, and
 * purgeDeletedPlants removes the flagged rows, with their reminders following by the foreign-key
 * cascade. Each statement taken with acquire is returned with release in a finally block, so later
 * calls can reuse it.
 */
package net.dorbetix.watering.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.RxRoom;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import net.dorbetix.watering.model.Plant;

@SuppressWarnings("all")
public class PlantDao_Impl implements PlantDao {
  private final RoomDatabase __db;

  /**
   * Binds a Plant to the six placeholders of INSERT OR REPLACE. savePlant uses it only for ids not
   * yet stored, while savePlants uses it for every plant in the list.
   */
  private final EntityInsertionAdapter __insertionAdapterOfPlant;

  /**
   * Each prepared statement is reused across calls. Every acquire must be paired with a release,
   * even when execution throws.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeletePlant;

  private final SharedSQLiteStatement __preparedStmtOfRestorePlant;

  private final SharedSQLiteStatement __preparedStmtOfPurgeDeletedPlants;

  public PlantDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPlant = new EntityInsertionAdapter<Plant>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `plants`(`plant_id`,`plant_icon`,`plant_name`,`plant_notes`,`plant_created`,`plant_deleted`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Plant value) {
        // The bind positions must follow the column order in createQuery: 1 id, 2 icon, 3 name, 4
        // notes, 5 created, 6 deleted.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
        stmt.bindLong(2, value.icon);
        if (value.name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.name);
        }
        if (value.notes == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.notes);
        }
        stmt.bindLong(5, value.created);
        // The deleted flag is stored as 1 or 0 through BooleanConverter.
        final int _tmp;
        _tmp = BooleanConverter.toInteger(value.deleted);
        stmt.bindLong(6, _tmp);
      }
    };
    this.__preparedStmtOfDeletePlant = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE plants SET plant_deleted = 1 WHERE plant_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfRestorePlant = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE plants SET plant_deleted = 0 WHERE plant_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfPurgeDeletedPlants = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every soft-deleted row. While foreign keys are on, as set in AppDatabase_Impl's
        // onOpen, the plant's reminders are deleted by cascade.
        final String _query = "DELETE FROM plants WHERE plant_deleted <> 0";
        return _query;
      }
    };
  }

  @Override
  public void savePlant(Plant plant) {
    // The update and the fallback insert share one transaction, so the check for an existing row
    // and the insert commit together or not at all.
    __db.beginTransaction();
    try {
      // An existing plant is updated in place, since replacing it would delete its reminders.
      final ContentValues _values = new ContentValues();
      _values.put("plant_icon", plant.icon);
      _values.put("plant_name", plant.name);
      _values.put("plant_notes", plant.notes);
      _values.put("plant_created", plant.created);
      _values.put("plant_deleted", BooleanConverter.toInteger(plant.deleted));
      // update returns the number of changed rows. Example: saving id "a" that already exists
      // changes 1 row and skips the insert, keeping its reminders linked. A new id "b" changes 0
      // rows and falls through to INSERT. With CONFLICT_ABORT, a constraint error throws and the
      // transaction is rolled back.
      if (__db.getOpenHelper().getWritableDatabase().update("plants", SQLiteDatabase.CONFLICT_ABORT,
          _values, "plant_id = ?", new Object[]{plant.id}) == 0) {
        __insertionAdapterOfPlant.insert(plant);
      }
      // Reached only when no exception occurred. Otherwise endTransaction in the finally block
      // rolls everything back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void savePlants(List<Plant> plants) {
    __db.beginTransaction();
    try {
      // The whole list is written in one transaction, so one failing row rolls back all of them.
      // An empty list writes nothing.
      __insertionAdapterOfPlant.insert(plants);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deletePlant(String plantId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePlant.acquire();
    __db.beginTransaction();
    try {
      // A null id binds NULL, and "plant_id = NULL" is never true in SQL, so no row changes. An
      // unknown id likewise updates zero rows without an error.
      if (plantId == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, plantId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released after the transaction ends and also on an exception path, so a
      // later deletePlant call can acquire it.
      __preparedStmtOfDeletePlant.release(_stmt);
    }
  }

  @Override
  public void restorePlant(String plantId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfRestorePlant.acquire();
    __db.beginTransaction();
    try {
      // As in deletePlant, a null or unknown id changes no rows.
      if (plantId == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, plantId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRestorePlant.release(_stmt);
    }
  }

  @Override
  public void purgeDeletedPlants() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfPurgeDeletedPlants.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfPurgeDeletedPlants.release(_stmt);
    }
  }

  @Override
  public Flowable<List<Plant>> loadAllPlants() {
    // The LEFT JOIN keeps plants that have no reminder, whose reminder_next is NULL. SQLite sorts
    // NULL before any number in ascending order, so those plants come first, then plants by
    // soonest next reminder, and ties go by creation time.
    final String _sql = "SELECT plants.* FROM plants LEFT JOIN reminders ON reminder_plant_id = plant_id WHERE plant_deleted = 0 ORDER BY reminder_next ASC, plant_created ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The query also watches reminders, so a change to reminder_next re-emits the list in its new
    // order.
    return RxRoom.createFlowable(__db, new String[]{"plants","reminders"}, new Callable<List<Plant>>() {
      @Override
      public List<Plant> call() throws Exception {
        // Runs again on each re-emission and builds a fresh list from the current rows.
        final Cursor _cursor = __db.query(_statement);
        try {
          // Columns are looked up by name, and getColumnIndexOrThrow throws if one is missing from
          // the result.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("plant_id");
          final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("plant_icon");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("plant_name");
          final int _cursorIndexOfNotes = _cursor.getColumnIndexOrThrow("plant_notes");
          final int _cursorIndexOfCreated = _cursor.getColumnIndexOrThrow("plant_created");
          final int _cursorIndexOfDeleted = _cursor.getColumnIndexOrThrow("plant_deleted");
          // The list is presized to the cursor's row count. Zero rows give an empty list, not
          // null.
          final List<Plant> _result = new ArrayList<Plant>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Plant _item;
            _item = new Plant();
            _item.id = _cursor.getString(_cursorIndexOfId);
            _item.icon = _cursor.getInt(_cursorIndexOfIcon);
            _item.name = _cursor.getString(_cursorIndexOfName);
            _item.notes = _cursor.getString(_cursorIndexOfNotes);
            _item.created = _cursor.getLong(_cursorIndexOfCreated);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfDeleted);
            _item.deleted = BooleanConverter.toBoolean(_tmp);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The bound query is released only when this Callable is garbage collected, because every
      // re-emission reuses the same statement.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flowable<Plant> loadPlantById(String plantId) {
    // This query does not filter on plant_deleted, so soft-deleted plants are still returned here.
    final String _sql = "SELECT * FROM plants WHERE plant_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, which matches no row, so the result is null.
    if (plantId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, plantId);
    }
    return RxRoom.createFlowable(__db, new String[]{"plants"}, new Callable<Plant>() {
      @Override
      public Plant call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("plant_id");
          final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("plant_icon");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("plant_name");
          final int _cursorIndexOfNotes = _cursor.getColumnIndexOrThrow("plant_notes");
          final int _cursorIndexOfCreated = _cursor.getColumnIndexOrThrow("plant_created");
          final int _cursorIndexOfDeleted = _cursor.getColumnIndexOrThrow("plant_deleted");
          final Plant _result;
          // Only the first row is read. Because plant_id is the primary key, at most one row can
          // match.
          if(_cursor.moveToFirst()) {
            _result = new Plant();
            _result.id = _cursor.getString(_cursorIndexOfId);
            _result.icon = _cursor.getInt(_cursorIndexOfIcon);
            _result.name = _cursor.getString(_cursorIndexOfName);
            _result.notes = _cursor.getString(_cursorIndexOfNotes);
            _result.created = _cursor.getLong(_cursorIndexOfCreated);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfDeleted);
            _result.deleted = BooleanConverter.toBoolean(_tmp);
          } else {
            // A missing row makes call return null instead of a Plant.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
