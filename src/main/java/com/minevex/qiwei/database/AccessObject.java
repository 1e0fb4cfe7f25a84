package com.minevex.qiwei.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * Base for the data access objects: gets its database from the shared connection and caches
 * compiled statements keyed by enum constant.
 */
public class AccessObject {

    public Map<Enum<?>, SQLiteStatement> stmtCache;
    public ResetableDatabaseConnection conn;


    public AccessObject(ResetableDatabaseConnection conn) {
        this.conn = conn;
        stmtCache = new HashMap();
    }

    /**
     * Notifies the database that a transaction should be started. On API 11 and above the transaction is
     * started in non-exclusive mode.
     */
    public void begin() {
        SQLiteDatabase db = getDatabase();
        // beginTransactionNonExclusive exists only from API 11 (HONEYCOMB), so older devices fall
        // back to the exclusive beginTransaction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            db.beginTransactionNonExclusive();
        } else {
            db.beginTransaction();
        }
    }
    /**
     * Marks the current transaction as successful. It complies with
     * {@link #begin()}
     */
    public void commit() {
    	 getDatabase().setTransactionSuccessful();
    }
    public void commit(SQLiteDatabase db) {
    	db.setTransactionSuccessful();
    }
    
    /**
     * Ends the current transaction. It complies with
     * {@link #begin()}.
     */
    public void end() {
        getDatabase().endTransaction();
    }
    public void end(SQLiteDatabase db) {
    	db.endTransaction();
    }

    /**
     * Resets the database connection.
     */
    public void resetDatabase() {
        conn.resetDatabase(null);
    }

    /**
     * Given an enum value, gets the index of that element, based off of an offset of 1.
     */
    protected int index(Enum<?> name) {
        // SQLiteStatement bind positions start at 1, so the first constant maps to 1 and the third
        // to 3.
        return name.ordinal() + 1;
    }

    /**
     * Opens a Database to read and/or write from.
     */
    public SQLiteDatabase getDatabase() {
        return conn.openDatabase();
    }

    /**
     * Closes the database connection.
     */
    public void closeDatabase() {
        conn.closeDatabase();
    }

    /**
     * Gets a compiled SQLite statement with cleared bindings. This caches statements for
     * future retrieval.
     */
    protected SQLiteStatement getCompiledStatement(Enum<?> name, String stmt) {
        SQLiteStatement ret;
        // The cache key is the enum alone; on a hit the stmt text is ignored, so one constant must
        // always go with the same SQL.
        if (stmtCache.containsKey(name)) {
            ret = stmtCache.get(name);
            // Bindings are cleared on both paths so values from an earlier use never carry over.
            ret.clearBindings();
        } else {
            ret = getDatabase().compileStatement(stmt);
            ret.clearBindings();
            stmtCache.put(name, ret);
        }
        return ret;
    }

    public void cleanup() {
        clearStatementCache();
    }

    /**
     * Closes and clears out all cached statements
     */
    private void clearStatementCache() {
        // After clearing, the next getCompiledStatement call compiles the statement again.
        if(stmtCache.size() > 0) {
            for (SQLiteStatement s : stmtCache.values()) {
                s.close();
            }
            stmtCache.clear();
        }
    }
}
