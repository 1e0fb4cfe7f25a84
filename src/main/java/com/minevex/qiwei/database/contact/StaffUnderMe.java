/*
 * Holds which groups and staff fall under the current user in one company, each in two forms:
 * groups as comma-separated text or a list, staffs as a JSON array string or a list. The setters
 * keep the paired form up to date, and the getters build a missing form on first use, with Gson
 * from ProviderFactory doing the JSON work. The Cursor constructor fills only the text forms,
 * leaving the lists to be built later.
 */
package com.minevex.qiwei.database.contact;

import android.database.Cursor;
import android.text.TextUtils;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.database.ContactAO;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Arrays;
import java.util.LinkedList;

public class StaffUnderMe {
	
	private String groups;
	private String staffs;
	private String corpId;
	private int inRootGroup;
	private LinkedList<String> groupList;
	private LinkedList<String> staffIdList;
	
	public String getCorpId() {
		return corpId;
	}
	public void setCorpId(String corpId) {
		this.corpId = corpId;
	}
	public int getInRootGroup() {
		return inRootGroup;
	}
	public void setInRootGroup(int inRootGroup) {
		this.inRootGroup = inRootGroup;
	}
	public String getGroups() {
		// Rebuilds the text only when it is empty and the list has entries; for ["a","b"] the
		// buffer holds "a,b," and the substring drops the last comma to give "a,b".
		if(TextUtils.isEmpty(groups)&&groupList!=null&&!groupList.isEmpty() ){
			StringBuffer buffer = new StringBuffer();
			for (String id:groupList){
				buffer.append(id+",");
			}
			groups = buffer.toString().substring(0, buffer.length()-1);//去掉最后面的逗号
		}
		return groups;
	}
	public void setGroups(String groups) {
		this.groups = groups;
		// Empty or null text gives an empty list rather than null; "a,b" gives a list of a and b.
		if(!TextUtils.isEmpty(groups)){
			groupList = new LinkedList<String>(Arrays.asList(groups.split(",")));
		} else{
			groupList = new LinkedList<String>();
		}

	}
	public String getStaffs() {
		if(TextUtils.isEmpty(staffs)&&staffIdList!=null ){
			Gson gson = ProviderFactory.getGson();
			staffs = gson.toJson(staffIdList, new TypeToken<LinkedList<String>>(){}.getType());
		}
		return staffs;
	}
	public void setStaffs(String staffs) {
		this.staffs = staffs;
		Gson gson = ProviderFactory.getGson();
		// Parses the JSON array into staffIdList; for ["s1","s2"] the list holds s1 then s2.
		staffIdList = gson.fromJson(this.staffs, new TypeToken<LinkedList<String>>(){}.getType());
	}
	public LinkedList<String> getGroupList() {
		if(groupList == null){
			Gson gson = ProviderFactory.getGson();
			// Parses groups as comma text, as setGroups does. After the cursor constructor,
			// groupList is null, so the stored column text is split here.
			setGroups(groups);
		}
		
		return groupList;
	}
	/**
	 * Passing null clears groups as well, and a later getGroupList call then rebuilds an empty
	 * list through setGroups(null).
	 */
	public void setGroupList(LinkedList<String> groupList) {
		this.groupList = groupList;
		Gson gson = ProviderFactory.getGson();
		// Stores comma text in groups; for example, ["a","b"] becomes "a,b".
		// getGroups then returns that text unchanged, since it is not empty.
		groups = this.groupList == null ? null : TextUtils.join(",", this.groupList);
	}
	public LinkedList<String> getStaffIdList() {
		// Parses only when no list is held and the text is non-empty; otherwise it returns the
		// current list, which may be null.
		if(staffIdList == null && !TextUtils.isEmpty(staffs)){
			Gson gson = ProviderFactory.getGson();
			staffIdList = gson.fromJson(staffs, new TypeToken<LinkedList<String>>(){}.getType());
		}
		return staffIdList;
	}
	public void setStaffIdList(LinkedList<String> staffIdList) {
		this.staffIdList = staffIdList;
		// A null list leaves staffs as it was, so a later getStaffIdList call parses the old text
		// again.
		if(this.staffIdList!=null){
			Gson gson = ProviderFactory.getGson();
			staffs = gson.toJson(this.staffIdList, new TypeToken<LinkedList<String>>(){}.getType());
		}
		
	}
	public StaffUnderMe() {
		
	}
	public StaffUnderMe(Cursor cursor) {
		// Only the first row is read; on an empty cursor every field keeps its default.
		if (cursor.moveToFirst()) {
			groups = cursor.getString(cursor.getColumnIndex(ContactAO.StaffUnderMeColumn.groups.toString()));
			staffs = cursor.getString(cursor.getColumnIndex(ContactAO.StaffUnderMeColumn.staffs.toString()));
			corpId = cursor.getString(cursor.getColumnIndex(ContactAO.StaffUnderMeColumn.corpId.toString()));
			inRootGroup = cursor.getInt(cursor.getColumnIndex(ContactAO.StaffUnderMeColumn.inRootGroup.toString()));
		}
	}

}
