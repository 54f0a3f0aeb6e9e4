/*
 * Inserts one entity by binding it onto a statement from SharedStatement, and hands the statement
 * back even when binding or execution throws.
 */
package app.db;

import androidx.room.RoomDatabase;

import app.db.sqlite.Item;

public abstract class EntityWriter extends SharedStatement {

	protected abstract void bind(Item stmt, Object entity);

	public EntityWriter(RoomDatabase database) {
		super(database);
	}

	public final void insert(Object entity) {
		final Item stmt = acquire();
		try {
			bind(stmt, entity);
			stmt.executeInsert();
		} finally {
			releaseStatement(stmt);
		}
	}

}
