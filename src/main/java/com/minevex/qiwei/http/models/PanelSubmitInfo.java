package com.minevex.qiwei.http.models;

import com.minevex.qiwei.database.contact.Staff;

/**
 * A row of the panel submission list: a letter header (type 0, firstWord) or a staff member (type
 * 1) with the time of the last entry and whether it was read.
 */
public class PanelSubmitInfo {

    private int type;
    private String firstWord;
    private Staff staff;
    private long timestamp;
    private int isRead;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFirstWord() {
        return firstWord;
    }

    public void setFirstWord(String firstWord) {
        this.firstWord = firstWord;
    }

    public Staff getStaff() {
        return staff;
    }

    public void setStaff(Staff staff) {
        this.staff = staff;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }
}
