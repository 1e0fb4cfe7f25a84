package com.minevex.qiwei.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLiteOpenHelper shared by every access object. openDatabase() and closeDatabase() are counted:
 * the database is closed only when every open has been matched by a close, so an AO method that
 * opens and closes inside another one's transaction leaves that transaction alone.
 */
public abstract class ResetableDatabaseConnection extends SQLiteOpenHelper {

    private SQLiteDatabase database;
    private int openCount;

    public ResetableDatabaseConnection(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Opens the database for reading and writing, or hands out the one already open.
     */
    public synchronized SQLiteDatabase openDatabase() {
        if (database == null || !database.isOpen()) {
            database = getWritableDatabase();
            openCount = 0;
        }
        openCount++;
        return database;
    }

    /**
     * Matches one openDatabase(); the last close closes the database.
     */
    public synchronized void closeDatabase() {
        if (openCount > 0) {
            openCount--;
        }
        if (openCount == 0 && database != null && database.isOpen()) {
            database.close();
            database = null;
        }
    }

    /**
     * Empties the database through onReset. A null db means the shared one.
     */
    public synchronized void resetDatabase(SQLiteDatabase db) {
        if (db == null) {
            onReset(openDatabase());
            closeDatabase();
        } else {
            onReset(db);
        }
    }

    /**
     * Removes the stored data, keeping the tables.
     */
    public abstract void onReset(SQLiteDatabase db);
}
