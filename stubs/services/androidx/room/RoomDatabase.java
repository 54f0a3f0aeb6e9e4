// Stand-in for androidx.room.RoomDatabase (Room is not available here): only compileStatement and the
// main-thread assertion, done over an android.database.sqlite database.
package androidx.room;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Looper;

import app.db.sqlite.Item;

public abstract class RoomDatabase {
    private final SQLiteDatabase database;

    protected RoomDatabase(SQLiteDatabase database) {
        this.database = database;
    }

    public Item compileStatement(String sql) {
        // Room first asserts it is off the main thread before compiling; this compiles on any
        // thread.
        return new Statement(database.compileStatement(sql));
    }

    /**
     * Throws when called on the main thread.
     */
    public void assertNotMainThread() {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new IllegalStateException("Cannot access database on the main thread");
        }
    }

    private static final class Statement implements Item {
        private final SQLiteStatement statement;

        Statement(SQLiteStatement statement) {
            this.statement = statement;
        }

        @Override
        public long executeInsert() {
            return statement.executeInsert();
        }

        @Override
        public void bindNull(int index) {
            statement.bindNull(index);
        }

        @Override
        public void bindLong(int index, long value) {
            statement.bindLong(index, value);
        }

        @Override
        public void bindDouble(int index, double value) {
            statement.bindDouble(index, value);
        }

        @Override
        public void bindString(int index, String value) {
            statement.bindString(index, value);
        }

        @Override
        public void bindBlob(int index, byte[] value) {
            statement.bindBlob(index, value);
        }

        @Override
        public void close() {
            statement.close();
        }
    }
}
