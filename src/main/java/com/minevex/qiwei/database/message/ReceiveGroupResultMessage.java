/*
 * Carries a group chat's id, title, corp, creator, permission, creation time and attendee list as
 * received from the sync. Setters only store values, and getters return the stored references.
 */
package com.minevex.qiwei.database.message;

import java.util.LinkedList;

/**
 * A group chat's current state, as the message sync sends it under "grpResultList".
 */
public class ReceiveGroupResultMessage {

    private String sid;
    private String title;
    private String corpId;
    private String from;
    private int authorPower;
    private long createtime;
    /**
     * Attendees are numeric Long ids. Matching them against the String staffId of
     * ChatGroupSessionStaff therefore needs a conversion.
     */
    private LinkedList<Long> attendees;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCorpId() {
        return corpId;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public int getAuthorPower() {
        return authorPower;
    }

    public void setAuthorPower(int authorPower) {
        this.authorPower = authorPower;
    }

    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    /**
     * Returns the list itself, or null if it was never set.
     */
    public LinkedList<Long> getAttendees() {
        return attendees;
    }

    public void setAttendees(LinkedList<Long> attendees) {
        this.attendees = attendees;
    }
}
