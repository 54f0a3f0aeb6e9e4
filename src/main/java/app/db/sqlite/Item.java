package app.db.sqlite;

/**
 * A compiled insert statement.
 */
public interface Item extends SqlProgram {
    /**
     * Returns the row id of the inserted row, or -1 on failure.
     */
    long executeInsert();
}
