/*
 * Copies a few display fields of a Staff into a slimmer object with public fields.
 */
package com.minevex.qiwei.database.contact;

/**
 * 成员的简化对象
 */
public class ConditionStaff {
	/**
	 * 成员id
	 */
	public String id;
	/**
	 * 成员姓名
	 */
	public String name;
	/**
	 * 成员电话号码
	 */
	public String phone;
	/**
	 * 成员姓名拼音
	 */
	public String py;
	/**
	 * 成员头像
	 */
	public String gravatar;

    public ConditionStaff(Staff staff) {
        id = staff.getId();
        name = staff.getName();
        phone = staff.getPhone();
        py = staff.getPinyin2();
        // A null avatar becomes an empty string, so users of gravatar need no null check.
        gravatar = staff.getGravatar() != null? staff.getGravatar() : "";
    }
}
