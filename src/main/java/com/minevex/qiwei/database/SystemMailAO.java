/*
 * Stores system mail in the c_systemMail table and answers queries about mails whose validtime
 * lies in the future. saveSystemMail writes a row with replace. getAllValidSystemMail,
 * getLatestSystemMail and getNotReadMailCount filter on validtime greater than the current
 * milliseconds, and setSystemMailIsRead marks one mail read. getAppInfosByMails reuses
 * getAllValidSystemMail and converts each mail with mailToAppInfo. The raw SQL strings spell out
 * table and column names directly while saveSystemMail uses the enums, so both must change
 * together.
 */
package com.minevex.qiwei.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.minevex.qiwei.database.message.AppInfo;
import com.minevex.qiwei.database.systemmail.SystemMail;

import java.util.ArrayList;
import java.util.List;

public class SystemMailAO extends AccessObject {
    public SystemMailAO(ResetableDatabaseConnection conn) {
        super(conn);
    }

    public long saveSystemMail(SystemMail systemMail) {
        ContentValues cv = new ContentValues();
        SQLiteDatabase db = getDatabase();
        cv.put(MailColumn.mailId.toString(), systemMail.getMailId());
        cv.put(MailColumn.corpId.toString(), systemMail.getCorpId());
        cv.put(MailColumn.sender.toString(), systemMail.getSender());
        cv.put(MailColumn.title.toString(), systemMail.getTitle());
        cv.put(MailColumn.content.toString(), systemMail.getContent());
        cv.put(MailColumn.createtime.toString(), systemMail.getCreatetime());
        cv.put(MailColumn.validtime.toString(), systemMail.getValidtime());
        cv.put(MailColumn.isRead.toString(), systemMail.getIsRead());
        // Returns the row id, or -1 on error.
        long id = db.replace(Table.c_systemMail.toString(), null, cv);
        closeDatabase();
        return id;
    }

    public List<SystemMail> getAllValidSystemMail(){
    	List<SystemMail> mailList = new ArrayList<SystemMail>();
    	SQLiteDatabase db = getDatabase();
    	// Expired mails are excluded by comparing validtime against the current time, bound as a
    	// decimal string, and results come in descending mailId order.
    	String sql = "select mailId,corpId, sender, title,content,createtime,validtime,isRead from c_systemMail where validtime > ? order by mailId desc";
    	Cursor cursor = db.rawQuery(sql, new String[]{System.currentTimeMillis()+""});
		// Exceptions are swallowed, so a failed read returns whatever mails were collected,
		// possibly none.
		try {
			if (cursor != null && cursor.moveToFirst()) {
				do {
					SystemMail mail = new SystemMail();
					// Column indices follow the select list, from 0 for mailId through 7 for
					// isRead.
					mail.setMailId(cursor.getString(0));
					mail.setCorpId(cursor.getString(1));
					mail.setSender(cursor.getString(2));
					mail.setTitle(cursor.getString(3));
					mail.setContent(cursor.getString(4));
					mail.setCreatetime(cursor.getLong(5));
					mail.setValidtime(cursor.getLong(6));
					mail.setIsRead(cursor.getInt(7));
					mailList.add(mail);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDatabase();
		}
		return mailList;
    }
    
    public void setSystemMailIsRead(String mailId){
    	// Marks the mail read whether or not it is still valid; an unknown mailId updates no rows.
    	String sql = "update c_systemMail set isRead = 1 where mailId = ? ";
    	SQLiteDatabase db = getDatabase();
    	db.execSQL(sql, new String[]{mailId});
    	closeDatabase();
    }
    
    public List<AppInfo> getAppInfosByMails(){
    	// getAllValidSystemMail opens and closes the database itself, so this method needs no
    	// database handle of its own.
    	List<SystemMail> mailList = getAllValidSystemMail();
    	List<AppInfo> appInforList = new ArrayList<AppInfo>();
    	for (SystemMail mail : mailList) {
    		appInforList.add(mail.mailToAppInfo());
		}
    	return appInforList;
    }

    public SystemMail getLatestSystemMail(){
        // Returns an empty SystemMail rather than null when no valid mail exists or reading fails.
        SystemMail mail = new SystemMail();
        SQLiteDatabase db = getDatabase();
        // Uses the same filter as getAllValidSystemMail with limit 1, so "latest" means the first
        // unexpired mail in descending mailId order.
        String sql = "select mailId,corpId, sender, title,content,createtime,validtime,isRead from c_systemMail where validtime > ? order by mailId desc limit 1";
        Cursor cursor = db.rawQuery(sql, new String[]{System.currentTimeMillis()+""});
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    mail.setMailId(cursor.getString(0));
                    mail.setCorpId(cursor.getString(1));
                    mail.setSender(cursor.getString(2));
                    mail.setTitle(cursor.getString(3));
                    mail.setContent(cursor.getString(4));
                    mail.setCreatetime(cursor.getLong(5));
                    mail.setValidtime(cursor.getLong(6));
                    mail.setIsRead(cursor.getInt(7));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return mail;
    }

    public int getNotReadMailCount(){
        int count = 0;
        SQLiteDatabase db =getDatabase();
        // count(*) always yields one row, so the loop sets count once. Only unread, unexpired
        // mails are counted; for example 3 unread mails, of which 1 has expired, give 2.
        String sql = "select count(*) from c_systemMail where isRead = 0 and validtime > ? ";
        Cursor cursor = db.rawQuery(sql, new String[]{System.currentTimeMillis()+""});
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    count = cursor.getInt(0);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return count;
    }

    public enum Table {
        c_systemMail
    }

    public enum MailColumn {
        /**
         * These constant names serve as column names only in saveSystemMail.
         */
        mailId, corpId, sender, content,title, createtime, validtime,isRead
    }

}
