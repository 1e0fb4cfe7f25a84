package com.minevex.qiwei.adapter.models;

import com.minevex.qiwei.database.contact.Group;
import com.minevex.qiwei.database.contact.Staff;

/**
 * A row of a contact list: a section header (sectionName), a group or a staff, by type.
 */
public class GroupContact {

    private int type;
    private String sectionName;
    private Group group;
    private Staff staff;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public Staff getStaff() {
        return staff;
    }

    public void setStaff(Staff staff) {
        this.staff = staff;
    }
}
