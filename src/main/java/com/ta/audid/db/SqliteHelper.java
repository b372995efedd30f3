/*
 * Shares one writable SQLite connection among callers by counting users and closing it lazily.
 * getWritableDatabase opens the connection on first use and counts one user. releaseDatabase drops
 * the count and, at zero, schedules DelayCloseDbTask to close the connection 30 seconds later.
 * Each getWritableDatabase call should be paired with one releaseDatabase call, because the close
 * happens only at a count of zero.
 */
package com.ta.audid.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ta.audid.utils.TaskExecutor;
import com.ta.audid.utils.UtdidLogger;

import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

public class SqliteHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 2;

	private AtomicInteger openCount = new AtomicInteger();

	private DelayCloseDbTask delayCloseTask;

	private SQLiteDatabase database;

	private Future<?> closeFuture;

	public SqliteHelper(Context context, String db) {
		super(context, db, null, DATABASE_VERSION);
		delayCloseTask = new DelayCloseDbTask();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		Cursor c = null;
		try {
			// Each newly opened connection is switched to DELETE journal mode; any failure is
			// swallowed so the open still succeeds.
			c = db.rawQuery("PRAGMA journal_mode=DELETE", null);
		} catch (Throwable e) {
		} finally {
			closeCursor(c);
		}
		super.onOpen(db);
	}

	public void closeCursor(Cursor cursor) {
		try {
			if (null != cursor) {
				cursor.close();
			}
		} catch (Throwable e) {
		}
	}

	public void releaseDatabase(SQLiteDatabase db) {
		synchronized (this) {
			try {
				if (db == null) {
				} else if (openCount.decrementAndGet() == 0) {
					if (closeFuture != null) {
						// Cancelling the pending close before rescheduling means each drop to zero
						// restarts the full 30-second delay.
						closeFuture.cancel(false);
					}
					// close the database some time after the last user released it
					closeFuture = TaskExecutor.getInstance().schedule(null, delayCloseTask, 30 * 1000);
				}
			} catch (Throwable e) {
			}
		}
	}

	@Override
	public SQLiteDatabase getWritableDatabase() {
		synchronized (this) {
			try {
				if (database == null) {
					database = super.getWritableDatabase();
				}
				// If the open throws, the count is not incremented and the field, possibly still
				// null, is returned.
				openCount.incrementAndGet();
			} catch (Throwable e) {
				UtdidLogger.w("TAG", "e", e);
			}
			return database;
		}
	}

	class DelayCloseDbTask implements Runnable {
		@Override
		public void run() {
			synchronized (SqliteHelper.this) {
				// The count is checked again because a caller may have taken the connection during
				// the delay, and then it must stay open.
				if (openCount.get() == 0) {
					if (database != null) {
						database.close();
						database = null;
					}
				}
			}
		}
	}

}
