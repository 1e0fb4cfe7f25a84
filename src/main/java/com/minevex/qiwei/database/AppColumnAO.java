/*
 * Keeps the c_appColumns table in step with AppColumn objects. It saves a column with replace,
 * deletes columns by id or by corpId, and reads rows back as a timestamp-ordered list, a map keyed
 * by id, or a single column looked up by id. Each method opens the database through the inherited
 * connection and closes it on its normal path. The readers close the cursor and database in
 * finally, print any exception and return whatever they gathered. All three readers map the same
 * six fields from each row.
 */
package com.minevex.qiwei.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.minevex.qiwei.database.message.AppColumn;

import java.util.ArrayList;
import java.util.HashMap;

public class AppColumnAO extends AccessObject {

    public AppColumnAO(ResetableDatabaseConnection conn) {

        super(conn);
    }

    /**
     * The constant's name, through toString, is the SQL table name used by every query here.
     */
    public enum Table {
        c_appColumns

    }

    /**
     * These names are used as column names in where clauses, ContentValues keys and cursor
     * lookups, so they must match the table schema exactly.
     */
    public enum AppColumnsColumn {
        title, corpId, contentType, id, isSticky, logo, timestamp,
    }

    /*
     * 按照ID删除栏目
     */
    public void deleteAppColumnById(long id) {

        SQLiteDatabase db = this.getDatabase();

        try {

            // The id is bound as its decimal string, e.g. 7 becomes "7". Any exception from the
            // delete is dropped silently.
            String sql = AppColumnsColumn.id.toString() + " = ?";

            db.delete(AppColumnAO.Table.c_appColumns.toString(), sql,
                    new String[] { String.valueOf(id) });

            this.closeDatabase();
        } catch (Exception e) {

        }

    }

    /*
     * 删除当前cropId所有栏目
     */
    public void deleteAllColumnByCorpId(String corpId) {

        SQLiteDatabase db = this.getDatabase();
        try {

            // Removes every column that belongs to the given corpId in one statement.
            String sql = AppColumnsColumn.corpId.toString() + " = ?";

            db.delete(AppColumnAO.Table.c_appColumns.toString(), sql,
                    new String[] { corpId });

            this.closeDatabase();

        } catch (Exception e) {
        }

    }

    /**
     * 获取数据库中的所有的应用栏目 确认栏目是否已存在与数据库中
     */
    public ArrayList<AppColumn> getAllAppColumns() {

        SQLiteDatabase db = this.getDatabase();

        Cursor cursor = null;

        ArrayList<AppColumn> columnsList = new ArrayList<AppColumn>();

        try {

            // Sorting on timestamp DESC puts the newest column first in the returned list.
            cursor = db.query(AppColumnAO.Table.c_appColumns.toString(), null,
                    null, null, null, null,
                    AppColumnsColumn.timestamp.toString() + " DESC ");

            // Checking getCount before moveToFirst skips the loop for an empty table, which then
            // yields an empty list rather than null.
            if (cursor != null && cursor.getCount() > 0) {

                cursor.moveToFirst();

                do {

                    AppColumn column = new AppColumn();

                    column.setCorpId(cursor.getString(cursor
                            .getColumnIndex(AppColumnsColumn.corpId.toString())));
                    column.setId(cursor.getLong(cursor
                            .getColumnIndex(AppColumnsColumn.id.toString())));
                    column.setIsSticky(cursor.getInt(cursor
                            .getColumnIndex(AppColumnsColumn.isSticky.toString())));
                    column.setLogo(cursor.getString(cursor
                            .getColumnIndex(AppColumnsColumn.logo.toString())));
                    column.setTimestamp(cursor.getLong(cursor
                            .getColumnIndex(AppColumnsColumn.timestamp.toString())));
                    column.setTitle(cursor.getString(cursor
                            .getColumnIndex(AppColumnsColumn.title.toString())));

                    columnsList.add(column);

                } while (cursor.moveToNext());

            }

        } catch (Exception e) {

            // On failure the stack trace is printed, and the list still holds any rows read before
            // the error.
            e.printStackTrace();

        } finally {

            if (cursor != null) {

                cursor.close();
            }
            this.closeDatabase();
        }
        return columnsList;
    }

    /*
     * 保存栏目信息 重复覆盖
     */
    public void saveAppColumn(AppColumn mColumn) {
        
        SQLiteDatabase db = this.getDatabase();

        ContentValues cv = new ContentValues();

        // A null argument writes nothing.
        if (mColumn != null) {

            cv.put(AppColumnsColumn.corpId.toString(), mColumn.getCorpId());
            cv.put(AppColumnsColumn.id.toString(), mColumn.getId());
            cv.put(AppColumnsColumn.isSticky.toString(), mColumn.getIsSticky());
            cv.put(AppColumnsColumn.logo.toString(), mColumn.getLogo());
            cv.put(AppColumnsColumn.timestamp.toString(), mColumn.getTimestamp());
            cv.put(AppColumnsColumn.title.toString(), mColumn.getTitle());

            // replace runs INSERT OR REPLACE, so a row that clashes with an existing one on the
            // table's unique keys overwrites it instead of failing.
            db.replace(Table.c_appColumns.toString(), null, cv);

            this.closeDatabase();
        }

    }

    /**
     * 获取数据库中的所有的应用栏目，将所有栏目存入hash 进行判断栏目是否的存在更新或者插入操作
     */
    public HashMap<String,AppColumn> getAppColumnMap() {

        SQLiteDatabase db = this.getDatabase();

        Cursor cursor = null;

        HashMap<String,AppColumn> columnMap = new HashMap<String, AppColumn>();

        try {

            // No ordering is requested, since the results go into a HashMap, which keeps no order
            // of its own.
            cursor = db.query(AppColumnAO.Table.c_appColumns.toString(), null,
                    null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {

                cursor.moveToFirst();
                do {

                    AppColumn tColumn = new AppColumn();

                    tColumn.setCorpId(cursor.getString(cursor
                            .getColumnIndex(AppColumnsColumn.corpId.toString())));
                    tColumn.setId(cursor.getLong(cursor.getColumnIndex(AppColumnsColumn.id
                            .toString())));
                    tColumn.setIsSticky(cursor.getInt(cursor
                            .getColumnIndex(AppColumnsColumn.isSticky.toString())));
                    tColumn.setLogo(cursor.getString(cursor.getColumnIndex(AppColumnsColumn.logo
                            .toString())));
                    tColumn.setTimestamp(cursor.getLong(cursor
                            .getColumnIndex(AppColumnsColumn.timestamp.toString())));
                    tColumn.setTitle(cursor.getString(cursor.getColumnIndex(AppColumnsColumn.title
                            .toString())));

                    // The key is the id as a decimal string; id 42 is stored under "42". Callers
                    // must look it up in that same form, and a later row with the same id would
                    // replace the earlier entry.
                    columnMap.put("" + tColumn.getId(), tColumn);

                } while (cursor.moveToNext());
            }

        } catch (Exception e) {

            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            this.closeDatabase();
        }
        return columnMap;
    }

    public AppColumn getAppColumnByColumnId(String columnId) {

        SQLiteDatabase db = this.getDatabase();

        Cursor cursor = null;

        AppColumn column = null;

        try {

            // Concatenating AppColumnsColumn.id uses its name, the same text that toString gives.
            // The columnId string is bound as a selection argument.
            cursor = db.query(AppColumnAO.Table.c_appColumns.toString(), null, AppColumnsColumn.id
                    + " = ? ", new String[] { columnId }, null, null, AppColumnsColumn.timestamp
                    .toString() + " DESC ");
            // If several rows share the id, each pass overwrites column, so the last row read is
            // returned: the one with the oldest timestamp under DESC order.
            if (cursor != null && cursor.moveToFirst()) {

                do {

                    column = new AppColumn();

                    column.setCorpId(cursor.getString(cursor
                            .getColumnIndex(AppColumnsColumn.corpId.toString())));
                    column.setId(cursor.getLong(cursor.getColumnIndex(AppColumnsColumn.id
                            .toString())));
                    column.setIsSticky(cursor.getInt(cursor
                            .getColumnIndex(AppColumnsColumn.isSticky.toString())));
                    column.setLogo(cursor.getString(cursor.getColumnIndex(AppColumnsColumn.logo
                            .toString())));
                    column.setTimestamp(cursor.getLong(cursor
                            .getColumnIndex(AppColumnsColumn.timestamp.toString())));
                    column.setTitle(cursor.getString(cursor.getColumnIndex(AppColumnsColumn.title
                            .toString())));

                } while (cursor.moveToNext());

            }

        } catch (Exception e) {

            e.printStackTrace();

        } finally {

            if (cursor != null) {

                cursor.close();
            }
            this.closeDatabase();
        }

        // Null means no row matched, or the query failed before any row was mapped.
        return column;
    }
}
