/*
 * Bundles one company's groups and staff as two linked lists, each with its own count, tagged by
 * dataType.
 */
package com.minevex.qiwei.database.contact;

import java.util.LinkedList;

public class GroupAndStaff {

	private int dataType;
	private String corpId;
	/**
	 * groupCount and staffCount are stored apart from the lists; no setter compares them with the
	 * list sizes, so they can differ.
	 */
	private int groupCount;
	/**
	 * The lists are null until set, and the getters hand back the stored list itself.
	 */
	private LinkedList<Group> groups;
	private int staffCount;
	private LinkedList<Staff> staffs;
	
	public int getDataType() {
		return dataType;
	}
	public void setDataType(int dataType) {
		this.dataType = dataType;
	}
	public String getCorpId() {
		return corpId;
	}
	public void setCorpId(String corpId) {
		this.corpId = corpId;
	}
	public int getGroupCount() {
		return groupCount;
	}
	public void setGroupCount(int groupCount) {
		this.groupCount = groupCount;
	}
	public LinkedList<Group> getGroups() {
		return groups;
	}
	public void setGroups(LinkedList<Group> groups) {
		this.groups = groups;
	}
	public int getStaffCount() {
		return staffCount;
	}
	public void setStaffCount(int staffCount) {
		this.staffCount = staffCount;
	}
	public LinkedList<Staff> getStaffs() {
		return staffs;
	}
	public void setStaffs(LinkedList<Staff> staffs) {
		this.staffs = staffs;
	}
	
}
