/*
 * Persists salary records in the salary table and rebuilds Salary objects from them. saveSalary
 * writes one row with replace. getAllSalary and getLatestSalary read rows back newest createtime
 * first and call initItemDatas on the stored data string, so each object's item data is derived
 * from that string. The two deleteSalary overloads clear either the whole table or one
 * corporation's rows.
 */
package com.minevex.qiwei.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.minevex.qiwei.database.salary.Salary;

import java.util.ArrayList;
import java.util.List;

public class SalaryAO extends AccessObject {

	public SalaryAO(ResetableDatabaseConnection conn) {
		super(conn);
	}

	public enum Table {
		salary
	}

	public enum SalaryColumn {
		batchId,
		corpId,
		title,
		createtime,
		data
	}

	public long saveSalary(Salary salary){
		ContentValues cv = new ContentValues();
		SQLiteDatabase db = getDatabase();
		cv.put(SalaryColumn.batchId.toString(),salary.getBatchId());
		cv.put(SalaryColumn.corpId.toString(),salary.getCorpId());
		cv.put(SalaryColumn.title.toString(),salary.getTitle());
		cv.put(SalaryColumn.createtime.toString(),salary.getCreatetime());
		cv.put(SalaryColumn.data.toString(),salary.getData());
		// Returns the new row id, or -1 when SQLiteDatabase.replace reports an error.
		long id = db.replace(Table.salary.toString(),null,cv);
		closeDatabase();
		return id;
	}

	public List<Salary> getAllSalary(){
		ArrayList<Salary> salaries = new ArrayList<Salary>();
		SQLiteDatabase db = getDatabase();
		// The projection order fixes the indices read below: 0 corpId, 1 title, 2 createtime, 3
		// data, 4 batchId.
		Cursor c = db.query(
				Table.salary.toString(),
				new String[]{
						SalaryColumn.corpId.toString(),
						SalaryColumn.title.toString(),
						SalaryColumn.createtime.toString(),
						SalaryColumn.data.toString(),
						SalaryColumn.batchId.toString()
				},
				null,
				null,
				null,
				null,
				SalaryColumn.createtime + " desc"
		);

		// Read errors are logged and the list built so far is returned.
		try {
			if (c != null && c.moveToFirst()) {
				do {
					Salary s = new Salary();
					s.setCorpId(c.getString(0));
					s.setTitle(c.getString(1));
					s.setCreatetime(c.getLong(2));
					s.setData(c.getString(3));
					s.setBatchId(c.getLong(4));
					// data must be set before this call, since initItemDatas is fed from getData.
					s.initItemDatas(s.getData());
					salaries.add(s);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			Log.e("Salary AO", "failed to read salaries", e);
		} finally {
			if (c != null) {
				c.close();
			}
			closeDatabase();
		}
		return salaries;
	}

	public void deleteSalary(){
		SQLiteDatabase db = getDatabase();
		db.delete(Table.salary.toString(),null,null);
		closeDatabase();
	}

	public void deleteSalary(String corpId){
		SQLiteDatabase db = getDatabase();
		// The log shows how many rows matched the corpId, which is zero when none did.
		int count = db.delete(Table.salary.toString(), SalaryColumn.corpId+" = ?", new String[]{corpId});
		Log.d("Salary AO","delte count :"+count);
		closeDatabase();
	}

	public Salary getLatestSalary(){
		Salary s = null;
		SQLiteDatabase db = getDatabase();
		// A limit of "1" with createtime descending picks the newest row. The projection is null
		// here, so the indices below follow the table's own column order rather than the explicit
		// projection used in getAllSalary.
		Cursor c = db.query(Table.salary.toString(),null,null,null,null,null,SalaryColumn.createtime.toString()+" DESC","1");

		try {
			// Returns null when the table is empty or reading fails.
			if (c != null && c.getCount()>0) {
				c.moveToFirst();
				s = new Salary();
				s.setCorpId(c.getString(0));
				s.setTitle(c.getString(1));
				s.setCreatetime(c.getLong(2));
				s.setData(c.getString(3));
				s.setBatchId(c.getLong(4));
				s.initItemDatas(s.getData());
			}
		} catch (Exception e) {
			Log.e("Salary AO", "failed to read latest salary", e);
		} finally {
			if (c != null) {
				c.close();
			}
			closeDatabase();
		}
		return s;

	}

}
