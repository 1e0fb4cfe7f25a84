/*
 * Stores per-corporation contact usage records in the latestAttachContact table and reads back the
 * most used contacts as Staff objects. Each method gets the database from AccessObject with
 * getDatabase and releases it with closeDatabase before returning, so no call holds the connection
 * for the next one. A caller can check isStaffSavedAsAttachcontact, then call addAttachNum to bump
 * an existing row or saveLatestAttachContact to create one with a count of one.
 * getLatestAttachContactsOfCorp joins these rows with the staff table to rank contacts by that
 * count.
 */
package com.minevex.qiwei.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.database.lacontact.LatestAttachContact;
import com.minevex.qiwei.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class LatestAttachContactAO extends AccessObject {
	/**
	 * Enum constant names are used directly as the SQL table and column names through toString, so
	 * renaming a constant changes the SQL that every query here builds.
	 */
	public enum Table {
		latestAttachContact
	}

	public enum lAContactColumn {
		corpId, uid, attachNum, type, timestamp
	}

	public LatestAttachContactAO(ResetableDatabaseConnection conn) {
		super(conn);
	}

	public void saveLatestAttachContact(LatestAttachContact latestAttachContact) {
		// Rows with a null, blank or "0" uid are dropped without any write; for example a uid of "
		// 0 " trims to "0" and is skipped.
		if (latestAttachContact.uid == null
				|| latestAttachContact.uid.trim().equals("0")
				|| latestAttachContact.uid.trim().length() == 0)
			return;
		ContentValues cv = new ContentValues();
		cv.put(lAContactColumn.corpId.toString(), latestAttachContact.corpId);
		cv.put(lAContactColumn.uid.toString(), latestAttachContact.uid);
		// A saved row always starts at 1. If the row conflicts with an existing key, replace
		// deletes the old row and inserts this one, so its count goes back to 1.
		cv.put(lAContactColumn.attachNum.toString(), 1);
		cv.put(lAContactColumn.type.toString(), latestAttachContact.type);
		cv.put(lAContactColumn.timestamp.toString(),
				latestAttachContact.timestamp);
		SQLiteDatabase db = getDatabase();
		db.replace(Table.latestAttachContact.toString(), null, cv);
		closeDatabase();
	}

	public void DeleteLatesAttachContact(String corpId, String staffId) {
		SQLiteDatabase db = getDatabase();
		db.delete(Table.latestAttachContact.toString(), lAContactColumn.corpId
				+ " = ? and " + lAContactColumn.uid + " = ? ", new String[] {
				corpId, staffId });
		closeDatabase();
	}

	public void DeleteLatesAttachContactOfCorp(String corpId) {
		SQLiteDatabase db = getDatabase();
		db.delete(Table.latestAttachContact.toString(), lAContactColumn.corpId
				+ " = ? ", new String[] { corpId });
		closeDatabase();
	}

	public boolean isStaffSavedAsAttachcontact(String corpId, String staffId,
			int type) {
		boolean reuslt = false;
		SQLiteDatabase db = getDatabase();
		// The null projection returns all columns, but only whether a first row exists is read.
		Cursor cursor = db.query(Table.latestAttachContact.toString(), null,
				lAContactColumn.corpId + " = ? and " + lAContactColumn.uid
						+ " = ? and " + lAContactColumn.type + " = ? ",
						new String[] { corpId, staffId, String.valueOf(type) }, null,
						null, null);
		// Any exception is swallowed and the method returns false. The finally block still closes
		// the cursor and the database, even on the early true return.
		try {
			if (cursor != null && cursor.moveToFirst()) {
				return true;
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDatabase();
		}
		return reuslt;
	}

	public void addAttachNum(String corpId, String uid, int type,
			long timestamp) {
		// The count is incremented in SQL rather than read and written back. The timestamp is
		// refreshed so the row stays inside the recency window of getLatestAttachContactsOfCorp. A
		// call with no matching row changes nothing.
		String sql = "update " + Table.latestAttachContact
				+ " set attachNum = attachNum + 1, timestamp = ? where "
				+ lAContactColumn.corpId + " = ? and " + lAContactColumn.uid
				+ " = ? and " + lAContactColumn.type + " = ? ";
		SQLiteDatabase db = getDatabase();
		db.execSQL(sql, new String[] { String.valueOf(timestamp), corpId, uid,
				String.valueOf(type) });
		closeDatabase();
	}

	public List<Staff> getLatestAttachContactsOfCorp(String corpId, int type) {
		List<Staff> StaffArrayList = new ArrayList<Staff>();
		// The join matches both uid and corpId, so a staff id only pairs with staff in the same
		// corporation. The query keeps rows of the given type, staff with resignation 0 and
		// timestamps at or after the cutoff, and returns at most the 10 highest attachNum values;
		// with 12 matches, the two lowest counts are cut.
		String sql = "select id,name,email,pinyin,shortPinyin,vpmn,logoUrl,gender,"
				+ "signature,phone,resignation,state from "
				+ Table.latestAttachContact
				+ " join staff on "
				+ Table.latestAttachContact
				+ "."
				+ lAContactColumn.uid
				+ " = staff.id and "
				+ Table.latestAttachContact
				+ "."
				+ lAContactColumn.corpId
				+ " = staff.corpId where "
				+ Table.latestAttachContact
				+ "."
				+ lAContactColumn.corpId
				+ " = ?  "
				+ "and "
				+ Table.latestAttachContact
				+ "."
				+ lAContactColumn.type
				+ " = ? "
				+ "and staff.resignation = 0  and " + Table.latestAttachContact
				+ "." + lAContactColumn.timestamp + " >= ?  "
				+ "order by attachNum desc limit 10";
		SQLiteDatabase db = getDatabase();
		// The cutoff comes from Tools.getThreeMonthAgo and is compared against the stored
		// timestamp column.
		long threeMonthAgoTimeStamp = Tools.getThreeMonthAgo();
		Cursor cursor = db.rawQuery(sql, new String[] { corpId,
				String.valueOf(type), String.valueOf(threeMonthAgoTimeStamp) });
		// An exception inside the loop is swallowed, so the caller gets the staff built so far,
		// possibly an empty list.
		try {
			if (cursor != null && cursor.moveToFirst()) {
				do {
					Staff staff = new Staff();
					// corpId comes from the argument, not the cursor, because the select list does
					// not include it.
					staff.setCorpId(corpId);
					staff.setId(cursor.getString(cursor.getColumnIndex("id")));
					staff.setName(cursor.getString(cursor.getColumnIndex("name")));
					staff.setEmail(cursor.getString(cursor.getColumnIndex("email")));
					staff.setPinyin2(cursor.getString(cursor.getColumnIndex("pinyin")));
					staff.setShortPinyin(cursor.getString(cursor.getColumnIndex("shortPinyin")));
					staff.setVpmn(cursor.getString(cursor.getColumnIndex("vpmn")));
					staff.setLogoUrl(cursor.getString(cursor.getColumnIndex("logoUrl")));
					staff.setGender(cursor.getInt(cursor.getColumnIndex("gender")));
					staff.setSignature(cursor.getString(cursor.getColumnIndex("signature")));
					staff.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
					staff.setResignation(cursor.getInt(cursor.getColumnIndex("resignation")));
					staff.setState(cursor.getInt(cursor.getColumnIndex("state")));
					StaffArrayList.add(staff);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDatabase();
		}
		return StaffArrayList;
	}
}
