/*
 * Implements the reminder queries over a Room database by building SQL, binding arguments by
 * position and copying each cursor row field by field into a new Reminder. Writes go through one
 * shared insertion adapter and run inside a transaction that rolls back if a step throws.
 * Synchronous loads close the cursor and release the pooled query in a finally block. The Maybe
 * and Flowable variants bind their arguments once up front, run the query on each call of their
 * callable, and release the query only when that callable is finalized.
 */
package net.dorbetix.watering.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.RxRoom;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import io.reactivex.Flowable;
import io.reactivex.Maybe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import net.dorbetix.watering.model.Reminder;

@SuppressWarnings("unchecked")
public class ReminderDao_Impl implements ReminderDao {
	/**
	 * Database that every query and transaction goes through; set once in the constructor.
	 */
	private final RoomDatabase __db;
	/**
	 * Reusable INSERT OR REPLACE writer for Reminder rows, used only by saveReminders.
	 */
	private final EntityInsertionAdapter __insertionAdapterOfReminder;
	public ReminderDao_Impl(RoomDatabase __db) {
		this.__db = __db;
		this.__insertionAdapterOfReminder = new EntityInsertionAdapter<Reminder>(__db) {
			@Override
			public String createQuery() {
				// With OR REPLACE, a new row that conflicts with an existing one on a primary key
				// or unique constraint deletes the old row and stores the new one, so saving acts
				// as an upsert.
				return "INSERT OR REPLACE INTO `reminders`(`reminder_id`,`reminder_plant_id`,`reminder_type`,`reminder_days`,`reminder_hour`,`reminder_created`,`reminder_executed`,`reminder_next`) VALUES (?,?,?,?,?,?,?,?)";
			}

			// Binds positions 1 to 8 in the column order of the INSERT above, so a new column must
			// be added in both places at the same index. The two strings become SQL NULL when
			// null, and the numeric fields are bound as longs with no null check.
			@Override
			public void bind(SupportSQLiteStatement stmt, Reminder value) {
				if (value.id == null) {
					stmt.bindNull(1);
				} else {
					stmt.bindString(1, value.id);
				}
				if (value.plantId == null) {
					stmt.bindNull(2);
				} else {
					stmt.bindString(2, value.plantId);
				}
				stmt.bindLong(3, value.type);
				stmt.bindLong(4, value.days);
				stmt.bindLong(5, value.hour);
				stmt.bindLong(6, value.created);
				stmt.bindLong(7, value.executed);
				stmt.bindLong(8, value.next);
			}
		};
	}

	@Override
	public void saveReminders(List<Reminder> reminders) {
		// Every row of the list is written in one transaction: if any insert throws,
		// setTransactionSuccessful is skipped and endTransaction rolls back the whole batch.
		__db.beginTransaction();
		try {
			__insertionAdapterOfReminder.insert(reminders);
			__db.setTransactionSuccessful();
		} finally {
			__db.endTransaction();
		}
	}

	@Override
	public List<Reminder> loadAllReminders() {
		final String _sql = "SELECT * FROM reminders ORDER BY reminder_next ASC";
		// Acquires a pooled query with no arguments. The finally block closes the cursor and
		// releases the query, even when reading throws.
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
		final Cursor _cursor = __db.query(_statement);
		try {
			// Column positions are looked up by name once, before the loop. getColumnIndexOrThrow
			// throws IllegalArgumentException if a column is absent from the result.
			final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("reminder_id");
			final int _cursorIndexOfPlantId = _cursor.getColumnIndexOrThrow("reminder_plant_id");
			final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("reminder_type");
			final int _cursorIndexOfDays = _cursor.getColumnIndexOrThrow("reminder_days");
			final int _cursorIndexOfHour = _cursor.getColumnIndexOrThrow("reminder_hour");
			final int _cursorIndexOfCreated = _cursor.getColumnIndexOrThrow("reminder_created");
			final int _cursorIndexOfExecuted = _cursor.getColumnIndexOrThrow("reminder_executed");
			final int _cursorIndexOfNext = _cursor.getColumnIndexOrThrow("reminder_next");
			// Pre-sized from the row count; an empty table yields an empty list, never null.
			final List<Reminder> _result = new ArrayList<>(_cursor.getCount());
			while(_cursor.moveToNext()) {
				final Reminder _item;
				_item = new Reminder();
				_item.id = _cursor.getString(_cursorIndexOfId);
				_item.plantId = _cursor.getString(_cursorIndexOfPlantId);
				_item.type = _cursor.getInt(_cursorIndexOfType);
				_item.days = _cursor.getInt(_cursorIndexOfDays);
				_item.hour = _cursor.getInt(_cursorIndexOfHour);
				_item.created = _cursor.getLong(_cursorIndexOfCreated);
				_item.executed = _cursor.getLong(_cursorIndexOfExecuted);
				_item.next = _cursor.getLong(_cursorIndexOfNext);
				_result.add(_item);
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.release();
		}
	}

	@Override
	public List<Reminder> loadRemindersForPlants(List<String> plantIds, int type) {
		// The IN list gets one placeholder per id, so the SQL text depends on the list size. An
		// empty list produces IN (), which SQLite treats as matching no row, giving an empty
		// result.
		StringBuilder _stringBuilder = StringUtil.newStringBuilder();
		_stringBuilder.append("SELECT * FROM reminders WHERE reminder_plant_id IN (");
		final int _inputSize = plantIds.size();
		StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
		_stringBuilder.append(") AND reminder_type = ");
		_stringBuilder.append("?");
		_stringBuilder.append(" ORDER BY reminder_next ASC");
		final String _sql = _stringBuilder.toString();
		// Ids take positions 1 to n and the type takes the last one. With ids a and b the SQL
		// reads IN (?,?) AND reminder_type = ?, so a binds at 1, b at 2 and the type at 3.
		final int _argCount = 1 + _inputSize;
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
		int _argIndex = 1;
		for (String _item : plantIds) {
			// A null id is bound as NULL, which equals nothing in SQL, so it matches no reminder.
			if (_item == null) {
				_statement.bindNull(_argIndex);
			} else {
				_statement.bindString(_argIndex, _item);
			}
			_argIndex ++;
		}
		_argIndex = 1 + _inputSize;
		_statement.bindLong(_argIndex, type);
		final Cursor _cursor = __db.query(_statement);
		try {
			final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("reminder_id");
			final int _cursorIndexOfPlantId = _cursor.getColumnIndexOrThrow("reminder_plant_id");
			final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("reminder_type");
			final int _cursorIndexOfDays = _cursor.getColumnIndexOrThrow("reminder_days");
			final int _cursorIndexOfHour = _cursor.getColumnIndexOrThrow("reminder_hour");
			final int _cursorIndexOfCreated = _cursor.getColumnIndexOrThrow("reminder_created");
			final int _cursorIndexOfExecuted = _cursor.getColumnIndexOrThrow("reminder_executed");
			final int _cursorIndexOfNext = _cursor.getColumnIndexOrThrow("reminder_next");
			final List<Reminder> _result = new ArrayList<>(_cursor.getCount());
			while(_cursor.moveToNext()) {
				final Reminder _item_1;
				_item_1 = new Reminder();
				_item_1.id = _cursor.getString(_cursorIndexOfId);
				_item_1.plantId = _cursor.getString(_cursorIndexOfPlantId);
				_item_1.type = _cursor.getInt(_cursorIndexOfType);
				_item_1.days = _cursor.getInt(_cursorIndexOfDays);
				_item_1.hour = _cursor.getInt(_cursorIndexOfHour);
				_item_1.created = _cursor.getLong(_cursorIndexOfCreated);
				_item_1.executed = _cursor.getLong(_cursorIndexOfExecuted);
				_item_1.next = _cursor.getLong(_cursorIndexOfNext);
				_result.add(_item_1);
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.release();
		}
	}

	@Override
	public Maybe<List<Reminder>> loadRemindersByPlant(String plantId) {
		final String _sql = "SELECT * FROM reminders WHERE reminder_plant_id = ? ORDER BY reminder_created ASC";
		// The plant id is bound now, but the query runs only when the Maybe is subscribed, and
		// each subscription re-runs this same bound statement.
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
		int _argIndex = 1;
		if (plantId == null) {
			_statement.bindNull(_argIndex);
		} else {
			_statement.bindString(_argIndex, plantId);
		}
		// The callable never returns null, so the Maybe always succeeds with a list, empty when
		// the plant has no reminders. An exception from the query goes to onError.
		return Maybe.fromCallable(new Callable<List<Reminder>>() {
			@Override
			public List<Reminder> call() throws Exception {
				final Cursor _cursor = __db.query(_statement);
				try {
					final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("reminder_id");
					final int _cursorIndexOfPlantId = _cursor.getColumnIndexOrThrow("reminder_plant_id");
					final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("reminder_type");
					final int _cursorIndexOfDays = _cursor.getColumnIndexOrThrow("reminder_days");
					final int _cursorIndexOfHour = _cursor.getColumnIndexOrThrow("reminder_hour");
					final int _cursorIndexOfCreated = _cursor.getColumnIndexOrThrow("reminder_created");
					final int _cursorIndexOfExecuted = _cursor.getColumnIndexOrThrow("reminder_executed");
					final int _cursorIndexOfNext = _cursor.getColumnIndexOrThrow("reminder_next");
					final List<Reminder> _result = new ArrayList<>(_cursor.getCount());
					while(_cursor.moveToNext()) {
						final Reminder _item;
						_item = new Reminder();
						_item.id = _cursor.getString(_cursorIndexOfId);
						_item.plantId = _cursor.getString(_cursorIndexOfPlantId);
						_item.type = _cursor.getInt(_cursorIndexOfType);
						_item.days = _cursor.getInt(_cursorIndexOfDays);
						_item.hour = _cursor.getInt(_cursorIndexOfHour);
						_item.created = _cursor.getLong(_cursorIndexOfCreated);
						_item.executed = _cursor.getLong(_cursorIndexOfExecuted);
						_item.next = _cursor.getLong(_cursorIndexOfNext);
						_result.add(_item);
					}
					return _result;
				} finally {
					_cursor.close();
				}
			}

			// Every subscription reuses the statement, so it outlives a single query and returns
			// to the pool only when this callable is garbage-collected.
			@Override
			protected void finalize() {
				_statement.release();
			}
		});
	}

	@Override
	public Flowable<Reminder> loadNextReminder(long after) {
		final String _sql = "SELECT reminders.* FROM reminders JOIN plants ON plant_id = reminder_plant_id WHERE plant_deleted = 0 AND reminder_next > ? ORDER BY reminder_next ASC LIMIT 0, 1";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, after);
		// Both tables appear in the query, so the callable re-runs whenever reminders or plants
		// change. Marking a plant deleted can therefore change which reminder comes next.
		return RxRoom.createFlowable(__db, new String[]{"reminders","plants"}, new Callable<Reminder>() {
			@Override
			public Reminder call() throws Exception {
				final Cursor _cursor = __db.query(_statement);
				try {
					final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("reminder_id");
					final int _cursorIndexOfPlantId = _cursor.getColumnIndexOrThrow("reminder_plant_id");
					final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("reminder_type");
					final int _cursorIndexOfDays = _cursor.getColumnIndexOrThrow("reminder_days");
					final int _cursorIndexOfHour = _cursor.getColumnIndexOrThrow("reminder_hour");
					final int _cursorIndexOfCreated = _cursor.getColumnIndexOrThrow("reminder_created");
					final int _cursorIndexOfExecuted = _cursor.getColumnIndexOrThrow("reminder_executed");
					final int _cursorIndexOfNext = _cursor.getColumnIndexOrThrow("reminder_next");
					final Reminder _result;
					// Only the first row is read, because the query already sorts by reminder_next
					// and keeps one row. For example, due times 100, 200 and 300 with after = 200
					// give the reminder at 300, since the comparison is strict. With no qualifying
					// row the result is null.
					if(_cursor.moveToFirst()) {
						_result = new Reminder();
						_result.id = _cursor.getString(_cursorIndexOfId);
						_result.plantId = _cursor.getString(_cursorIndexOfPlantId);
						_result.type = _cursor.getInt(_cursorIndexOfType);
						_result.days = _cursor.getInt(_cursorIndexOfDays);
						_result.hour = _cursor.getInt(_cursorIndexOfHour);
						_result.created = _cursor.getLong(_cursorIndexOfCreated);
						_result.executed = _cursor.getLong(_cursorIndexOfExecuted);
						_result.next = _cursor.getLong(_cursorIndexOfNext);
					} else {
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

	/**
	 * Runs the same query as loadNextReminder once, on the calling thread. It returns null when
	 * nothing qualifies and releases the statement before returning.
	 */
	@Override
	public Reminder loadNextReminderSync(long after) {
		final String _sql = "SELECT reminders.* FROM reminders JOIN plants ON plant_id = reminder_plant_id WHERE plant_deleted = 0 AND reminder_next > ? ORDER BY reminder_next ASC LIMIT 0, 1";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, after);
		final Cursor _cursor = __db.query(_statement);
		try {
			final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("reminder_id");
			final int _cursorIndexOfPlantId = _cursor.getColumnIndexOrThrow("reminder_plant_id");
			final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("reminder_type");
			final int _cursorIndexOfDays = _cursor.getColumnIndexOrThrow("reminder_days");
			final int _cursorIndexOfHour = _cursor.getColumnIndexOrThrow("reminder_hour");
			final int _cursorIndexOfCreated = _cursor.getColumnIndexOrThrow("reminder_created");
			final int _cursorIndexOfExecuted = _cursor.getColumnIndexOrThrow("reminder_executed");
			final int _cursorIndexOfNext = _cursor.getColumnIndexOrThrow("reminder_next");
			final Reminder _result;
			if(_cursor.moveToFirst()) {
				_result = new Reminder();
				_result.id = _cursor.getString(_cursorIndexOfId);
				_result.plantId = _cursor.getString(_cursorIndexOfPlantId);
				_result.type = _cursor.getInt(_cursorIndexOfType);
				_result.days = _cursor.getInt(_cursorIndexOfDays);
				_result.hour = _cursor.getInt(_cursorIndexOfHour);
				_result.created = _cursor.getLong(_cursorIndexOfCreated);
				_result.executed = _cursor.getLong(_cursorIndexOfExecuted);
				_result.next = _cursor.getLong(_cursorIndexOfNext);
			} else {
				_result = null;
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.release();
		}
	}

	@Override
	public void deleteReminders(List<String> ids) {
		StringBuilder _stringBuilder = StringUtil.newStringBuilder();
		_stringBuilder.append("DELETE FROM reminders WHERE reminder_id IN (");
		final int _inputSize = ids.size();
		StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
		_stringBuilder.append(")");
		final String _sql = _stringBuilder.toString();
		// A fresh statement is compiled on each call because the placeholder count follows the
		// size of the id list. Ids bind at positions 1 to n; null ids bind as NULL and delete
		// nothing.
		final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
		int _argIndex = 1;
		for (String _item : ids) {
			if (_item == null) {
				_stmt.bindNull(_argIndex);
			} else {
				_stmt.bindString(_argIndex, _item);
			}
			_argIndex ++;
		}
		// The delete runs in a transaction, so a failure leaves the table unchanged. The row count
		// returned by executeUpdateDelete is discarded.
		__db.beginTransaction();
		try {
			_stmt.executeUpdateDelete();
			__db.setTransactionSuccessful();
		} finally {
			__db.endTransaction();
		}
	}
}
