/*
 * Keeps a log of web login events in the webLoginHis table, each row holding a status string and a
 * timestamp. saveWebLoginHistory writes one event through replace. getAllHistories reads back only
 * the five most recent events, newest first. Both open the database on entry and close it before
 * returning.
 */
package com.minevex.qiwei.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.minevex.qiwei.database.webloginhistory.WebLoginHistory;

import java.util.ArrayList;
import java.util.List;

public class WebLoginHistoryAO extends AccessObject {

    public WebLoginHistoryAO(ResetableDatabaseConnection conn) {
        super(conn);
    }

    /**
     * Column names used verbatim in SQL. getAllHistories reads them by position, status at 0 and
     * timestamp at 1.
     */
    public static enum WebLoginHistoryColumn {
        status,
        timestamp
        // 时间戳
    }

    public static enum Table {
        webLoginHis;
    }

    public void saveWebLoginHistory(WebLoginHistory histroy) {
        SQLiteDatabase db = getDatabase();
        ContentValues cv = new ContentValues();

        // The model's timestmap field fills the timestamp column.
        cv.put(WebLoginHistoryColumn.status.toString(), histroy.status);
        cv.put(WebLoginHistoryColumn.timestamp.toString(), histroy.timestmap);
        // replace overwrites a row that collides on a unique or primary-key constraint, and its
        // returned row ID is discarded here.
        db.replace(Table.webLoginHis.toString(), null, cv);
        closeDatabase();
    }

    public List<WebLoginHistory> getAllHistories() {
        List<WebLoginHistory> histories = new ArrayList<WebLoginHistory>();
        SQLiteDatabase db = getDatabase();
        // newest five entries
        Cursor cursor = db.query(Table.webLoginHis.toString(),
                new String[] { WebLoginHistoryColumn.status.toString(),
                        WebLoginHistoryColumn.timestamp.toString() }, null,
                null, null, null, WebLoginHistoryColumn.timestamp + " desc",
                "5");
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    WebLoginHistory his = new WebLoginHistory();
                    // Values are read by position, matching the projection order, status then
                    // timestamp.
                    his.status = cursor.getString(0);
                    his.timestmap = cursor.getLong(1);
                    histories.add(his);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        // Empty when the table is empty or the read failed; otherwise it holds at most five
        // entries.
        return histories;
    }
}
