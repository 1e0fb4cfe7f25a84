/*
 * Caches attachment metadata and keyed web responses in two SQLite tables. saveSingleAttachment
 * writes all attachment fields with replace, and getAttachmentById hands the matching cursor row
 * to the SingleAttachment constructor to rebuild it. saveWebCached and getWebCached form a string
 * key-value store that records a write timestamp. Every method opens the database with getDatabase
 * and calls closeDatabase before returning.
 */
package com.minevex.qiwei.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.minevex.qiwei.database.singleattachment.SingleAttachment;

public class SingleAttachmentAO extends AccessObject {
    public SingleAttachmentAO(ResetableDatabaseConnection conn) {
        super(conn);
    }

    public enum Table {
        /**
         * The constant names double as the table names passed to SQLite.
         */
        singleAttachment, webCache
    }

    public enum SingleAttachmentColumn {
        /**
         * These constant names are the column names written by saveSingleAttachment; the
         * SingleAttachment cursor constructor reads the same row.
         */
        attachmentId, isOrigin, url, attachmentType, isHasLocation, address, latitude, longitude, bigCheckSum, srcCheckSum, thumbCheckSum
    }

    public enum WebCacheColumn {
        /**
         * timestamp records when saveWebCached last wrote the key.
         */
        cachedKey, cachedValue, timestamp
    }

    /**
     * 缓存单个缓存到数据库
     */
    public long saveSingleAttachment(SingleAttachment singleAttachment) {
        // replace returns the row id, or -1 on error.
        ContentValues cv = new ContentValues();
        SQLiteDatabase db = getDatabase();
        cv.put(SingleAttachmentColumn.attachmentId.toString(),singleAttachment.getAttachmentId());
        cv.put(SingleAttachmentColumn.isOrigin.toString(),singleAttachment.getIsOrigin());
        cv.put(SingleAttachmentColumn.url.toString(),singleAttachment.getUrl());
        // The attachmentType column is filled from getType.
        cv.put(SingleAttachmentColumn.attachmentType.toString(),singleAttachment.getType());
        cv.put(SingleAttachmentColumn.isHasLocation.toString(),singleAttachment.getIsHasLocation());
        cv.put(SingleAttachmentColumn.address.toString(),singleAttachment.getAddress());
        cv.put(SingleAttachmentColumn.latitude.toString(),singleAttachment.getLatitude());
        cv.put(SingleAttachmentColumn.longitude.toString(),singleAttachment.getLongitude());
        cv.put(SingleAttachmentColumn.bigCheckSum.toString(),singleAttachment.getBigCheckSum());
        cv.put(SingleAttachmentColumn.srcCheckSum.toString(),singleAttachment.getSrcCheckSum());
        cv.put(SingleAttachmentColumn.thumbCheckSum.toString(),singleAttachment.getThumbCheckSum());
        long id = db.replace(Table.singleAttachment.toString(), null, cv);
        closeDatabase();
        return id;
    }

    /**
     * 通过attachmentId获取附件
     */
    public SingleAttachment getAttachmentById(String attachmentId) {
        SingleAttachment attach = null;
        SQLiteDatabase db = getDatabase();
        Cursor c = null;
        String where = SingleAttachmentColumn.attachmentId.toString()+" =?";
        // A failed query returns null, and finally still closes the cursor and the database before
        // that return completes.
        try{
            c = db.query(Table.singleAttachment.toString(),null,where,new String[]{attachmentId},null,null,null);
            if (c != null && c.moveToFirst()) {
                // The constructor reads the current row, so the cursor must sit on the first
                // match, which moveToFirst ensures.
                attach = new SingleAttachment(c);
            }
        }catch (Exception e){
            return attach;
        }finally {
            if (c != null) {
                c.close();
            }
            closeDatabase();
        }

        return attach;
    }

    public void saveWebCached(String key, String value) {
        SQLiteDatabase db = getDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put(WebCacheColumn.cachedKey.toString(), key);
            cv.put(WebCacheColumn.cachedValue.toString(), value);
            // Each save overwrites the timestamp with the current wall-clock time in milliseconds.
            cv.put(WebCacheColumn.timestamp.toString(),
                    System.currentTimeMillis());
            // Errors are printed, not rethrown, so a failed write looks the same to the caller as
            // a success.
            db.replace(Table.webCache.toString(), null, cv);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    public String getWebCached(String key) {
        SQLiteDatabase db = getDatabase();
        // Returns "" when the key is absent or the read fails, so callers cannot tell a missing
        // key from a stored empty value.
        String result = "";
        Cursor c = null;
        try {
            String where = WebCacheColumn.cachedKey.toString() + " = ?";
            String[] whereArgs = new String[] { key };
            c = db.query(Table.webCache.toString(), null, where, whereArgs,
                    null, null, null);
            if (c != null && c.moveToFirst()) {
                result = c.getString(c.getColumnIndex(WebCacheColumn.cachedValue.toString()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            closeDatabase();
        }
        return result;
    }

}
