/*
 * Keeps a local list of system version entries in the c_version table. saveVersion stores a
 * SysVersionDigest with the current time as createtime. getAllSysVersionList and
 * getLatestSysVersion read entries sorted by the version column descending, and the latter takes
 * only the first. deleteVersions empties the table.
 */
package com.minevex.qiwei.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.minevex.qiwei.adapter.models.SysVersionDigest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SysVersionAO extends AccessObject {
    public SysVersionAO(ResetableDatabaseConnection conn) {
        super(conn);
    }

    public enum Table {
        c_version
    }

    public enum VersionCol{
        version,
        date,
        logs,
        createtime
    }

    public long saveVersion(SysVersionDigest sysVersionDigest){
        ContentValues cv = new ContentValues();
        SQLiteDatabase db = getDatabase();
        cv.put(VersionCol.version.toString(),sysVersionDigest.getVersion());
        cv.put(VersionCol.logs.toString(),sysVersionDigest.getLogsStr());
        cv.put(VersionCol.date.toString(),sysVersionDigest.getDateStr());
        // createtime is the save time in epoch milliseconds, not a field taken from the digest.
        cv.put(VersionCol.createtime.toString(),(new Date()).getTime());
        // Returns the inserted row id, or -1 on error.
        long id = db.replace(Table.c_version.toString(),null,cv);
        closeDatabase();
        return id;
    }

    public void deleteVersions(){
        SQLiteDatabase db = getDatabase();
        db.delete(Table.c_version.toString(),null,null);
        closeDatabase();
    }

    public List<SysVersionDigest> getAllSysVersionList(){
        SQLiteDatabase db = getDatabase();
        List<SysVersionDigest> list = new ArrayList<SysVersionDigest>();
        Cursor c = null;
        try{
            // The sort follows how SQLite compares the stored version values. Columns are looked
            // up by name, so the table's column order does not matter.
            c = db.query(Table.c_version.toString(),null,null,null,null,null,VersionCol.version+" desc");
            if (c != null && c.moveToFirst()) {
                do {
                    SysVersionDigest item = new SysVersionDigest();
                    item.setVersion(c.getString(c.getColumnIndex(VersionCol.version.toString())));
                    item.setDateStr(c.getString(c.getColumnIndex(VersionCol.date.toString())));
                    item.setLogsStr(c.getString(c.getColumnIndex(VersionCol.logs.toString())));
                    item.setCreateTime(c.getLong(c.getColumnIndex(VersionCol.createtime.toString())));
                    list.add(item);
                }while(c.moveToNext());
            }
        }catch (Exception e){
            // On an exception the list read so far is returned, and finally still releases the
            // cursor and the database.
            return list;
        }finally {
            if (c != null) {
                c.close();
            }
            closeDatabase();
        }
        return list;

    }

    public SysVersionDigest getLatestSysVersion(){
        // Never returns null. With an empty table or a failed read the caller gets a blank digest,
        // or a partly filled one if the failure came mid-row.
        SysVersionDigest item = new SysVersionDigest();
        SQLiteDatabase db = getDatabase();
        Cursor c = null;
        try{
            // The limit of "1" means the do-while body runs at most once.
            c = db.query(Table.c_version.toString(),null,null,null,null,null,VersionCol.version+" desc","1");
            if (c != null && c.moveToFirst()) {
                do {
                    item.setVersion(c.getString(c.getColumnIndex(VersionCol.version.toString())));
                    item.setDateStr(c.getString(c.getColumnIndex(VersionCol.date.toString())));
                    item.setLogsStr(c.getString(c.getColumnIndex(VersionCol.logs.toString())));
                    item.setCreateTime(c.getLong(c.getColumnIndex(VersionCol.createtime.toString())));
                }while(c.moveToNext());
            }
        }catch (Exception e){
            return item;
        }finally {
            if (c != null) {
                c.close();
            }
            closeDatabase();
        }
        return item;
    }
}
