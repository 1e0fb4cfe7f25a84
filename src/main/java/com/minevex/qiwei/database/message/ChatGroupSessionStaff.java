/*
 * Maps one group chat member: sid ties the row to its group, staffId and staffName name the
 * member, and there is no logic beyond getters and setters.
 */
package com.minevex.qiwei.database.message;

/**
 * A member of a group chat: a row of c_groupSessionStaff.
 */
public class ChatGroupSessionStaff {

    private String sid;
    private String staffId;
    private String staffName;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getStaffId() {
        return staffId;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    public String getStaffName() {
        return staffName;
    }

    public void setStaffName(String staffName) {
        this.staffName = staffName;
    }
}
