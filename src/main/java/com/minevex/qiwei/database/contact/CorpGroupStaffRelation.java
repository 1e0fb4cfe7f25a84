package com.minevex.qiwei.database.contact;

/**
 * A row of corpGroupStaffRelation: a staff's membership of a group, its place there and its title.
 */
public class CorpGroupStaffRelation {

    private long groupId;
    private String staffId;
    private long pos;
    private String work;

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getStaffId() {
        return staffId;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    public long getPos() {
        return pos;
    }

    public void setPos(long pos) {
        this.pos = pos;
    }

    public String getWork() {
        return work;
    }

    public void setWork(String work) {
        this.work = work;
    }
}
