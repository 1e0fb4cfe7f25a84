package com.minevex.qiwei.database.contact;

/**
 * A starred staff of the user: a row of the starStaff table, pos being its place in the list.
 */
public class StarStaff {

    private String staffId;
    private int pos;

    public String getStaffId() {
        return staffId;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }
}
