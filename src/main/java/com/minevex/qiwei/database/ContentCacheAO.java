/*
 * Keeps cached content strings in one SQLite table keyed by an id and an integer type, with save,
 * delete, lookup and clear operations. Each method gets the database from the inherited
 * getDatabase, runs one statement and calls closeDatabase before returning, so no handle is held
 * between calls.
 */
package com.minevex.qiwei.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.minevex.qiwei.database.cache.ContentCached;

public class ContentCacheAO extends AccessObject {

    public ContentCacheAO(ResetableDatabaseConnection conn) {
        super(conn);
    }

    // 保存
    public void saveContentCache(ContentCached content) {
        ContentValues cv = new ContentValues();
        cv.put(CacheColumn.id.toString(), content.id);
        cv.put(CacheColumn.content.toString(), content.content);
        cv.put(CacheColumn.type.toString(), content.type);
        SQLiteDatabase db = this.getDatabase();
        // replace inserts the row, or overwrites one whose unique constraint it conflicts with, so
        // saving the same key twice leaves a single row.
        db.replace(Table.contentCache.toString(), null, cv);
        this.closeDatabase();
    }

    // 删除
    public void deleteContentCached(String id, int type) {
        SQLiteDatabase db = this.getDatabase();
        db.delete(Table.contentCache.toString(), CacheColumn.id + " = ? and " + CacheColumn.type + " = ? ",
                new String[] { id, String.valueOf(type) });
        this.closeDatabase();
    }

    // 查询
    public String getContentCached(String id, int type) {
        // The empty string comes back when no row matches, when the cursor is null or when reading
        // throws, so callers cannot tell these cases from stored empty content.
        String cachedContent = "";
        SQLiteDatabase db = this.getDatabase();
        Cursor cursor = db.query(Table.contentCache.toString(), null,
                CacheColumn.id + " = ? and " + CacheColumn.type + " = ? ",
                new String[] { id, String.valueOf(type) }, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    cachedContent = cursor.getString(cursor.getColumnIndex("content"));
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) cursor.close();
                this.closeDatabase();
            }
        } else {
            this.closeDatabase();
        }
        return cachedContent;
    }

    // 清空
    public boolean deleteAllContentCache() {
        Boolean success = false;
        SQLiteDatabase db = this.getDatabase();
        String sql = "delete from " + Table.contentCache + ";";
        db.execSQL(sql);
        // success is set only after execSQL returns, so the result is always true; a failure
        // surfaces as an exception instead.
        success = true;
        this.closeDatabase();
        return success;
    }

    public enum Table {
        contentCache
    }

    /* CacheColumn */
    public enum CacheColumn {
        id, content, type
    }

}
