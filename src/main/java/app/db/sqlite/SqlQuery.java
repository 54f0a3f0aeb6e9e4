/*
 * Pairs SQL text with bindTo, which writes its argument values onto a SqlProgram.
 */
package app.db.sqlite;

/**
 * A query's SQL text together with the values it binds onto a program.
 */
public interface SqlQuery {
    String getSql();

    void bindTo(SqlProgram program);
}
