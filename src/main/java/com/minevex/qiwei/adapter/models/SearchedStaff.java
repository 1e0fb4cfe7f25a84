package com.minevex.qiwei.adapter.models;

import com.minevex.qiwei.database.contact.Staff;

/**
 * A row of a staff search result: a section header or a staff, by type.
 */
public class SearchedStaff {

    private int type;
    private String section;
    private Staff staff;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public Staff getStaff() {
        return staff;
    }

    public void setStaff(Staff staff) {
        this.staff = staff;
    }
}
