/*
 * Adds execution to the bind forwarding: one SQLiteStatement serves the superclass binds and the
 * execute calls, with executeInsert giving the new row id or -1 and executeUpdateDelete the
 * affected row count.
 */
package app.sqlite;

import android.database.sqlite.SQLiteStatement;

import app.db.SqlStatement;

class SqliteStatementWrapper extends SqliteProgramBinder implements SqlStatement {

    private final SQLiteStatement statement;

    SqliteStatementWrapper(SQLiteStatement statement) {
        super(statement);
        this.statement = statement;
    }

    @Override
    public long executeInsert() {
        return statement.executeInsert();
    }

    @Override
    public int executeUpdateDelete() {
        return statement.executeUpdateDelete();
    }

}
