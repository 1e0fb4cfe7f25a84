/*
 * Stores and reads message records in the c_appInfo table, converting between AppInfo objects and
 * table rows. Each method gets the database from the connection inherited from AccessObject, runs
 * a single insert, query, update or delete, and calls closeDatabase on its normal path before
 * returning. Reads map each row column by column into a new AppInfo, and the write copies AppInfo
 * getters into ContentValues keyed by the AppInfoCol names. Read state lives in the isRead column:
 * the counting queries treat 0 as unread, and the two update methods set it to 1.
 */
package com.minevex.qiwei.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.minevex.qiwei.database.message.AppInfo;

import java.util.ArrayList;

public class AppAO extends AccessObject {

	public AppAO (ResetableDatabaseConnection conn) {

		super(conn);

	}
	
	/**
	 * The constant's name, through toString, is the SQL table name, so renaming it changes which
	 * table every query in this class addresses.
	 */
	public enum Table {
		c_appInfo,
	}
	
	/**
	 * Constant names double as column names in ContentValues keys and where clauses. Several
	 * cursor reads use literal strings such as "corpId" instead, so renaming a column means
	 * changing both the constant and those literals.
	 */
	public enum AppInfoCol {
		corpId,
		guid,
		atype,
		content,
		url,
		count,
		sendtime,
		createtime,
		isRead,
		attachment,
		columnId,
		sender,
		userId
	}
	
	/**
	 * Copies all thirteen AppInfo fields into one ContentValues and writes them with
	 * SQLiteDatabase.replace, which runs INSERT OR REPLACE. Whether an existing row is overwritten
	 * depends on the unique or primary key constraints of c_appInfo, since those decide what
	 * counts as a conflict.
	 */
	public long saveAppInfo (AppInfo appInfo) {

		long id;

		ContentValues cv = new ContentValues();

		SQLiteDatabase db = this.getDatabase();

		cv.put(AppInfoCol.corpId.toString(), appInfo.getCorpId());

		cv.put(AppInfoCol.content.toString(), appInfo.getContent());

		cv.put(AppInfoCol.createtime.toString(), appInfo.getCreatetime());

		cv.put(AppInfoCol.sendtime.toString(), appInfo.getSendtime());

		// The type value goes into the column named atype, and every read method takes it back
		// from atype.
		cv.put(AppInfoCol.atype.toString(), appInfo.getType());
		
		cv.put(AppInfoCol.url.toString(), appInfo.getUrl());
		
		cv.put(AppInfoCol.guid.toString(), appInfo.getGuid());
		
		cv.put(AppInfoCol.count.toString(), appInfo.getCount());
		
		cv.put(AppInfoCol.isRead.toString(), appInfo.getIsread());

		cv.put(AppInfoCol.attachment.toString(), appInfo.getAttachments());
		
		cv.put(AppInfoCol.columnId.toString(), appInfo.getColumnId());
		
		cv.put(AppInfoCol.sender.toString(), appInfo.getSender());
        
		cv.put(AppInfoCol.userId.toString(), appInfo.getUserId());

		// replace returns the new row id, or -1 if the write failed, and that value is handed
		// straight back to the caller.
		id = db.replace(Table.c_appInfo.toString(), null, cv);

		this.closeDatabase();

		return id;

	}
	
	/**
	 * 通过guid获取某条消息
	 */
	public AppInfo getAllAppInfoList(String guid) {
		
		// Despite its name, this returns at most one record: the first row whose guid matches, or
		// null when none does.
		SQLiteDatabase db = this.getDatabase();

		AppInfo appInfo = null;
		
		Cursor cursor = null;
		
		try {
		
			// The guid is bound as a selection argument, so SQLite receives it as a value rather
			// than as part of the SQL text.
			String sqlWhere = AppInfoCol.guid.toString() + " =?" ;
			
			cursor = db.query(Table.c_appInfo.toString(), null,
					sqlWhere,
					new String[]{guid}, null, null, null);
			
			// moveToFirst returns false on an empty result, which leaves appInfo null.
			if(cursor != null && cursor.moveToFirst()) {
				
				appInfo = new AppInfo();
				
				appInfo.setCorpId(cursor.getString(cursor.getColumnIndex("corpId")));
				appInfo.setContent(cursor.getString(cursor.getColumnIndex("content")));
				appInfo.setCreatetime(cursor.getLong(cursor.getColumnIndex("createtime")));
				appInfo.setSendtime(cursor.getLong(cursor.getColumnIndex("sendtime")));
				appInfo.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				appInfo.setType(cursor.getInt(cursor.getColumnIndex("atype")));
				appInfo.setGuid(cursor.getString(cursor.getColumnIndex("guid")));
				appInfo.setCount(cursor.getInt(cursor.getColumnIndex("count")));
				appInfo.setIsread(cursor.getInt(cursor.getColumnIndex("isRead")));
				appInfo.setAttachments(cursor.getString(cursor.getColumnIndex("attachment")));
				appInfo.setColumnId(cursor.getLong(cursor.getColumnIndex(AppInfoCol.columnId.toString())));
				appInfo.setSender(cursor.getString(cursor.getColumnIndex(AppInfoCol.sender.toString())));
				appInfo.setUserId(cursor.getString(cursor.getColumnIndex(AppInfoCol.userId.toString())));
			}
			
		} catch (Exception e) {
			
		} finally {
			
			// Cleanup sits in finally, so the cursor and database are closed even when the query
			// or a column read throws. The exception is dropped, so the caller gets null, or a
			// partly filled AppInfo if the failure came after it was created.
			if(cursor != null) {
				
				cursor.close();
			}
			
			this.closeDatabase();
		}
		
		return appInfo;
	}
	/**
	 * 获取某个分组下的消息
	 */
	public ArrayList<AppInfo> getAppInfoBySenderAndColumnId(String tSender,long columnId){

		ArrayList<AppInfo> appinfoList = new ArrayList<AppInfo>();

		SQLiteDatabase db = this.getDatabase();

		// Both values are bound as strings; a columnId of 42 becomes "42". Sorting on sendtime
		// DESC puts the newest message at index 0.
		String selWhere = AppInfoCol.sender.toString() + " = ?  and " +
		AppInfoCol.columnId.toString() +	" = ?" ;

		Cursor cursor  = db.query(Table.c_appInfo.toString(), null, 
				selWhere, new String[]{tSender,String.valueOf(columnId)}, null, null,
				AppInfoCol.sendtime.toString() +" DESC");

		// moveToFirst followed by a do-while visits each row exactly once. No match yields an
		// empty list, never null.
		if (cursor != null && cursor.moveToFirst()) {
			do {
				
				AppInfo appInfo = new AppInfo();
				
				appInfo.setCorpId(cursor.getString(cursor.getColumnIndex("corpId")));
				appInfo.setContent(cursor.getString(cursor.getColumnIndex("content")));
				appInfo.setCreatetime(cursor.getLong(cursor.getColumnIndex("createtime")));
				appInfo.setSendtime(cursor.getLong(cursor.getColumnIndex("sendtime")));
				appInfo.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				appInfo.setType(cursor.getInt(cursor.getColumnIndex("atype")));
				appInfo.setGuid(cursor.getString(cursor.getColumnIndex("guid")));
				appInfo.setCount(cursor.getInt(cursor.getColumnIndex("count")));
				appInfo.setIsread(cursor.getInt(cursor.getColumnIndex("isRead")));
				appInfo.setAttachments(cursor.getString(cursor.getColumnIndex("attachment")));
				appInfo.setColumnId(cursor.getLong(cursor.getColumnIndex(AppInfoCol.columnId.toString())));
				appInfo.setSender(cursor.getString(cursor.getColumnIndex(AppInfoCol.sender.toString())));
				appInfo.setUserId(cursor.getString(cursor.getColumnIndex(AppInfoCol.userId.toString())));
				
				appinfoList.add(appInfo);

			}while( cursor.moveToNext() );
		}

		if (cursor != null) {

			cursor.close();
		}

		this.closeDatabase();

		return appinfoList;
	}

	/**
	 * 获取某个分组下面的未读消息数
	 */
	public int getAppInfoCountByCorpIdAndColumnId(String tCorpId, long columnId) {

		SQLiteDatabase db = this.getDatabase();

		int count = 0;

		// The first argument is matched against the sender column, not corpId. count() with no
		// GROUP BY always returns exactly one row, so the loop runs once. Because the filter
		// already requires isRead = 0, the result equals the number of matching rows: 3 unread
		// messages give 3, and no match gives 0.
		String sql = "select count(isRead) as needReadCount from c_appInfo where sender = ? and columnId = ? and isRead = 0";

		Cursor cursor  = db.rawQuery(sql,new String[] {tCorpId,String.valueOf(columnId)});

		if ( cursor != null && cursor.moveToFirst() ) {
			do {
				count = cursor.getInt(0);
			} while ( cursor.moveToNext() );
		}

		if( cursor != null ) {
			cursor.close();
		}
		this.closeDatabase();

		return count;
	}
	
	public ArrayList<AppInfo> getAppInfoListByColumnId(long columnId){
		
		ArrayList<AppInfo> appinfoList = new ArrayList<AppInfo>();
		
		SQLiteDatabase db = this.getDatabase();
		
		String selWhere = AppInfoCol.columnId.toString() + " = ?" ;

		// Uses the same row mapping as getAppInfoBySenderAndColumnId but filters on columnId
		// alone, so messages from every sender in that column are returned, newest sendtime first.
		Cursor cursor = db.query(Table.c_appInfo.toString(), null, 
				selWhere, new String[]{String.valueOf(columnId)}, null, null,
				AppInfoCol.sendtime.toString() +" DESC");

		if (cursor != null && cursor.moveToFirst()) {
			do {
				
				AppInfo appInfo = new AppInfo();
				
				appInfo.setCorpId(cursor.getString(cursor.getColumnIndex("corpId")));
				appInfo.setContent(cursor.getString(cursor.getColumnIndex("content")));
				appInfo.setCreatetime(cursor.getLong(cursor.getColumnIndex("createtime")));
				appInfo.setSendtime(cursor.getLong(cursor.getColumnIndex("sendtime")));
				appInfo.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				appInfo.setType(cursor.getInt(cursor.getColumnIndex("atype")));
				appInfo.setGuid(cursor.getString(cursor.getColumnIndex("guid")));
				appInfo.setCount(cursor.getInt(cursor.getColumnIndex("count")));
				appInfo.setIsread(cursor.getInt(cursor.getColumnIndex("isRead")));
				appInfo.setAttachments(cursor.getString(cursor.getColumnIndex("attachment")));
				appInfo.setColumnId(cursor.getLong(cursor.getColumnIndex(AppInfoCol.columnId.toString())));
				appInfo.setSender(cursor.getString(cursor.getColumnIndex(AppInfoCol.sender.toString())));
				appInfo.setUserId(cursor.getString(cursor.getColumnIndex(AppInfoCol.userId.toString())));
				
				appinfoList.add(appInfo);

			}while( cursor.moveToNext() );
		}

		if (cursor != null) {

			cursor.close();
		}

		this.closeDatabase();

		return appinfoList;
	}

	/**
	 * 通过guid更新消息已读字段
	 */
	public void updateIsReadState(String guid) {
		
		SQLiteDatabase db = this.getDatabase();

		Cursor cursor = null;
		
		String sqlStr;

		try {
			
			// Builds "update c_appInfo set isRead = 1  where guid =? ". Only the guid is bound;
			// the literal 1 is concatenated into the text. A guid with no match changes no rows
			// and raises nothing.
			sqlStr = "update "+ Table.c_appInfo.toString();
			sqlStr += " set isRead = " + 1;
			sqlStr += "  where " + AppInfoCol.guid.toString() + " =? ";
			
			db.execSQL(sqlStr,new String[]{guid});
			
		} catch (Exception e) {

		} finally {

			if (cursor != null) {
				cursor.close();
			}
			
			this.closeDatabase();
		}
	}
	
	/**
	 * 按照guid删除应用通知和应用助手
	 */
	public void deleteAppInfo(String guid) {

		SQLiteDatabase db = this.getDatabase();

		try {
			String sqlWhere = AppInfoCol.guid.toString() + " = ? ";
			// delete returns how many rows were removed, and that count is written to the debug
			// log. A guid with no match logs 0.
			int rowNumber = db.delete(Table.c_appInfo.toString(), sqlWhere,
					new String[] {guid});
			Log.d("deleteAppInfo", "rowNumber: " + rowNumber);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			this.closeDatabase();
		}
	}
	/**
     * ByCorpId  删除消息
     */
    public void deleteCorpAppInfo(String corpId ) {

        SQLiteDatabase db = this.getDatabase();

        Cursor cursor = null;

        try {

            // Removes every row with this corpId. Unlike deleteAppInfo, the removed count is
            // neither read nor logged, and any failure is dropped silently.
            String sqlWhere = AppInfoCol.corpId.toString() + " =?";

            db.delete(Table.c_appInfo.toString(), sqlWhere,
                    new String[] { corpId });

        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            this.closeDatabase();
        }

    }
    
    /**
	 * 获取栏目下未读消息数
	 */
	public int getUnreadAppInfoCount(long columnId) {

		SQLiteDatabase db = this.getDatabase();

		int count = 0;

		// This is the same single-row count as getAppInfoCountByCorpIdAndColumnId, but with no
		// sender filter, so it covers all senders in the column.
		String sql = "select count(isRead) as needReadCount from c_appInfo where columnId = ? and isRead = 0";

		Cursor cursor = db.rawQuery(sql,
				new String[] { String.valueOf(columnId) });

		if (cursor != null && cursor.moveToFirst()) {
			do {
				count = cursor.getInt(0);
			} while (cursor.moveToNext());
		}

		if (cursor != null) {
			cursor.close();
		}
		this.closeDatabase();

		return count;
	}
	
	/**
	 * 获取栏目下最新的消息
	 */
	public AppInfo getLatestAppInfoByColumnId(long columnId){
		
		SQLiteDatabase db = this.getDatabase();
		AppInfo appInfo = null;
		Cursor cursor =  null;
		
		String sqlWhere = AppInfoCol.columnId.toString() + " = ? ";
		
		try {
			// A limit of "1" with sendtime DESC returns only the newest row, so the loop body runs
			// at most once. If two rows share the top sendtime, SQLite picks which one comes back.
			cursor = db
					.query(Table.c_appInfo.toString(), null,
							sqlWhere,
							new String[] { String.valueOf(columnId)
									}, null, null,
							AppInfoCol.sendtime.toString() + " DESC ", "1");			

			if (cursor != null && cursor.moveToFirst()) {
				do {
					appInfo = new AppInfo();
					appInfo.setCorpId(cursor.getString(cursor.getColumnIndex("corpId")));
					appInfo.setContent(cursor.getString(cursor.getColumnIndex("content")));
					appInfo.setCreatetime(cursor.getLong(cursor.getColumnIndex("createtime")));
					appInfo.setSendtime(cursor.getLong(cursor.getColumnIndex("sendtime")));
					appInfo.setUrl(cursor.getString(cursor.getColumnIndex("url")));
					appInfo.setType(cursor.getInt(cursor.getColumnIndex("atype")));
					appInfo.setGuid(cursor.getString(cursor.getColumnIndex("guid")));
					appInfo.setCount(cursor.getInt(cursor.getColumnIndex("count")));
					appInfo.setIsread(cursor.getInt(cursor.getColumnIndex("isRead")));
					appInfo.setAttachments(cursor.getString(cursor.getColumnIndex("attachment")));
					appInfo.setColumnId(cursor.getLong(cursor.getColumnIndex(AppInfoCol.columnId.toString())));
					appInfo.setSender(cursor.getString(cursor.getColumnIndex(AppInfoCol.sender.toString())));
					appInfo.setUserId(cursor.getString(cursor.getColumnIndex(AppInfoCol.userId.toString())));
				

				} while (cursor.moveToNext());
			}
			
		} catch (Exception e) {
			
		} finally {
			
			if (cursor != null) {
				cursor.close();
			}
			this.closeDatabase();
		}
		
		return appInfo;
	}
	
	public void deleteAllAppInfo(){
    	SQLiteDatabase db = this.getDatabase();
    	// A null where clause makes delete remove every row of c_appInfo.
    	db.delete(Table.c_appInfo.toString(), null, null);
    	this.closeDatabase();
    }
	
	public int getNotReadAppCountByColumnId(String columnId){
		int count = 0;
		String sql = "select count(isRead) as needReadCount from c_appInfo where columnId = ? and isRead = 0";
		SQLiteDatabase db = this.getDatabase();
		// The columnId arrives as a String and is bound as is, whereas getUnreadAppInfoCount
		// converts a long with String.valueOf.
		Cursor cursor = db.rawQuery(sql, new String[] { columnId });
		if (cursor != null && cursor.moveToFirst()) {
			do {
				count = cursor.getInt(0);
			} while (cursor.moveToNext());
			cursor.close();
		}
		this.closeDatabase();
		return count;
	}
	
	public void setAppIsReadByColumnId(String columnId) {
		String sqlStr = "update "+ Table.c_appInfo.toString()+" set isRead = 1 where columnId = ?";
		SQLiteDatabase db = this.getDatabase();
		// Marks every message in the column as read in one statement. Afterwards
		// getNotReadAppCountByColumnId returns 0 for the same id string.
		db.execSQL(sqlStr, new String[] { columnId });
		this.closeDatabase();
	}

	/**
	 * Posts of one type (21 notices, 22 and 24 phone papers), newest sendtime first.
	 */
	public ArrayList<AppInfo> getAppInfoListByType(int type) {
		ArrayList<AppInfo> appinfoList = new ArrayList<AppInfo>();
		SQLiteDatabase db = this.getDatabase();
		// The type is bound as its decimal string; type 21 is sent as "21".
		Cursor cursor = db.query(Table.c_appInfo.toString(), null,
				AppInfoCol.atype.toString() + " = ?", new String[]{String.valueOf(type)}, null, null,
				AppInfoCol.sendtime.toString() + " DESC");
		if (cursor != null && cursor.moveToFirst()) {
			do {
				AppInfo appInfo = new AppInfo();
				appInfo.setCorpId(cursor.getString(cursor.getColumnIndex("corpId")));
				appInfo.setContent(cursor.getString(cursor.getColumnIndex("content")));
				appInfo.setCreatetime(cursor.getLong(cursor.getColumnIndex("createtime")));
				appInfo.setSendtime(cursor.getLong(cursor.getColumnIndex("sendtime")));
				appInfo.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				appInfo.setType(cursor.getInt(cursor.getColumnIndex("atype")));
				appInfo.setGuid(cursor.getString(cursor.getColumnIndex("guid")));
				appInfo.setCount(cursor.getInt(cursor.getColumnIndex("count")));
				appInfo.setIsread(cursor.getInt(cursor.getColumnIndex("isRead")));
				appInfo.setAttachments(cursor.getString(cursor.getColumnIndex("attachment")));
				appInfo.setColumnId(cursor.getLong(cursor.getColumnIndex(AppInfoCol.columnId.toString())));
				appInfo.setSender(cursor.getString(cursor.getColumnIndex(AppInfoCol.sender.toString())));
				appInfo.setUserId(cursor.getString(cursor.getColumnIndex(AppInfoCol.userId.toString())));
				appinfoList.add(appInfo);
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		this.closeDatabase();
		return appinfoList;
	}

	/**
	 * Number of unread (isRead 0) posts of one type.
	 */
	public int getNotReadAppCount(int type) {
		int count = 0;
		String sql = "select count(isRead) as needReadCount from c_appInfo where atype = ? and isRead = 0";
		SQLiteDatabase db = this.getDatabase();
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(type) });
		if (cursor != null && cursor.moveToFirst()) {
			// The aggregate yields exactly one row, so a single getInt(0) is enough here, with no
			// loop as in the other count methods.
			count = cursor.getInt(0);
		}
		if (cursor != null) {
			cursor.close();
		}
		this.closeDatabase();
		return count;
	}
}
