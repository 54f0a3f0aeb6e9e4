/*
 * Hands one cached compiled statement to a single user at a time, and compiles a fresh uncached
 * statement for callers arriving while it is taken.
 */
package app.db;

import androidx.room.RoomDatabase;

import java.util.concurrent.atomic.AtomicBoolean;

import app.db.sqlite.Item;

public abstract class SharedStatement {
	private final RoomDatabase database;
	private final AtomicBoolean inUse = new AtomicBoolean(false);
	private volatile Item cachedStatement;

	protected abstract String createQuery();

	public SharedStatement(RoomDatabase database) {
		this.database = database;
	}

	private Item createStatement() {
		String query = createQuery();
		return database.compileStatement(query);
	}

	private Item getStatement(boolean canUseCached) {
		final Item statement;
		if (canUseCached) {
			if (cachedStatement == null) {
				cachedStatement = createStatement();
			}
			statement = cachedStatement;
		} else {
			statement = createStatement();
		}
		return statement;
	}

	public Item acquire() {
		assertNotMainThread();
		// compareAndSet succeeds for only one caller until release, so concurrent callers get
		// their own statement.
		return getStatement(inUse.compareAndSet(false, true));
	}

	protected void assertNotMainThread() {
		database.assertNotMainThread();
	}

	public void releaseStatement(Item statement) {
		// Only the cached statement clears the flag.
		if (statement == cachedStatement) {
			inUse.set(false);
		}
	}

}
