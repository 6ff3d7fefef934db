/*
 * Adapts the platform's SQLiteProgram to the app's SqlProgram interface: each bind method and
 * close pass their arguments unchanged to the wrapped program, so parameter indexes keep SQLite's
 * 1-based numbering.
 */
package app.sqlite;

import android.database.sqlite.SQLiteProgram;

import app.db.SqlProgram;

class SqliteProgramBinder implements SqlProgram {

    /**
     * The subclass passes in the same statement object it keeps for execution, so binds and
     * executes act on one compiled program.
     */
    private final SQLiteProgram program;

    SqliteProgramBinder(SQLiteProgram program) {
        this.program = program;
    }

    @Override
    public void bindDouble(int index, double value) {
        this.program.bindDouble(index, value);
    }

    @Override
    public void bindLong(int index, long value) {
        this.program.bindLong(index, value);
    }

    @Override
    public void bindBlob(int index, byte[] value) {
        this.program.bindBlob(index, value);
    }

    @Override
    public void close() {
        this.program.close();
    }

    @Override
    public void bindNull(int index) {
        this.program.bindNull(index);
    }

    @Override
    public void bindString(int index, String value) {
        this.program.bindString(index, value);
    }

}
