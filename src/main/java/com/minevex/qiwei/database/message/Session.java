/*
 * Chat session model that Android can pass between components as a Parcelable. The Parcel
 * constructor and writeToParcel move the twelve fields in one fixed order, and CREATOR rebuilds a
 * Session through that constructor. getCorpId returns an empty string instead of corpId "-1" or
 * null when sessionType is 0. equals compares every field, using getCorpId for the corp.
 */
package com.minevex.qiwei.database.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class Session implements Parcelable {
    /**
     * Every string field except logoUrl starts as an empty string, so it is not null until a
     * setter or parcel read stores null; logoUrl starts null.
     */
    private String sid = "";
    private String title = "";
    private String users = "";
    private int newMsgCount;
    private int lastMsgType;
    private String lastContent = "";
    private int sessionType;
    private long lastTimestamp;
    private String corpId = "";
    private int sessionStatus;
    private int isSticky;
    private String logoUrl;

    public Session() {

    }

    /**
     * Reads must follow the exact order and types of writeToParcel; a new field has to go at the
     * same position in both, or every later value shifts.
     */
    public Session(Parcel in) {
        sid = in.readString();
        title = in.readString();
        users = in.readString();
        newMsgCount = in.readInt();
        lastMsgType = in.readInt();
        lastContent = in.readString();
        sessionType = in.readInt();
        lastTimestamp = in.readLong();
        corpId = in.readString();
        sessionStatus = in.readInt();
        isSticky = in.readInt();
        logoUrl = in.readString();
    }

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

    public String getUsers() {
        return users;
    }

    public void setUsers(String users) {
        this.users = users;
    }

    public int getNewMsgCount() {
        return newMsgCount;
    }

    public void setNewMsgCount(int newMsgCount) {
        this.newMsgCount = newMsgCount;
    }

    public int getLastMsgType() {
        return lastMsgType;
    }

    public void setLastMsgType(int lastMsgType) {
        this.lastMsgType = lastMsgType;
    }

    public String getLastContent() {
        return lastContent;
    }

    public void setLastContent(String lastContent) {
        this.lastContent = lastContent;
    }

    public int getSessionType() {
        return sessionType;
    }

    public void setSessionType(int sessionType) {
        this.sessionType = sessionType;
    }

    public long getLastTimestamp() {
        return lastTimestamp;
    }

    public void setLastTimestamp(long lastTimestamp) {
        this.lastTimestamp = lastTimestamp;
    }

    public String getCorpId() {
        // && binds tighter than ||, so the test is (corpId non-null and not "-1") or sessionType
        // != 0. Example: corpId "-1" with sessionType 0 gives "", with sessionType 2 gives "-1";
        // null with sessionType 0 gives "", and null with sessionType 1 gives null.
        if (corpId != null && !corpId.equals("-1")
                || sessionType != 0) {
            return corpId;
        } else {
            return "";
        }
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public int getSessionStatus() {
        return sessionStatus;
    }

    public void setSessionStatus(int sessionStatus) {
        this.sessionStatus = sessionStatus;
    }

    public int getIsSticky() {
        return isSticky;
    }

    public void setIsSticky(int isSticky) {
        this.isSticky = isSticky;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public final static transient Parcelable.Creator<Session> CREATOR = new Creator<Session>() {
        @Override
        public Session createFromParcel(Parcel in) {
            return new Session(in);
        }

        @Override
        public Session[] newArray(int size) {
            return new Session[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 tells Android the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sid);
        dest.writeString(title);
        dest.writeString(users);
        dest.writeInt(newMsgCount);
        dest.writeInt(lastMsgType);
        dest.writeString(lastContent);
        dest.writeInt(sessionType);
        dest.writeLong(lastTimestamp);
        // Writes the raw corpId field, not getCorpId, so a "-1" survives the round trip and is
        // filtered again when read through the getter.
        dest.writeString(corpId);
        dest.writeInt(sessionStatus);
        dest.writeInt(isSticky);
        dest.writeString(logoUrl);
    }

    @Override
    public boolean equals(Object o) {
        boolean equals = false;
        if (o!=null && o instanceof Session) {
            Session tempSession = (Session) o;

            // Uses getCorpId on both sides, so two sessionType 0 sessions with corpId "-1" and ""
            // compare equal on that field. TextUtils.equals treats two nulls as equal, which
            // covers a null logoUrl.
            equals = TextUtils.equals(tempSession.getSid(), sid)
                    && TextUtils.equals(tempSession.getTitle(), title)
                    && TextUtils.equals(tempSession.getUsers(), users)
                    && TextUtils.equals(tempSession.getCorpId(), getCorpId())
                    && TextUtils.equals(tempSession.getLastContent(),
                            lastContent)
                    && tempSession.getNewMsgCount() == newMsgCount
                    && tempSession.getLastMsgType() == lastMsgType
                    && tempSession.getSessionType() == sessionType
                    && tempSession.getLastTimestamp() == lastTimestamp
                    && tempSession.getSessionStatus() == sessionStatus
                    && tempSession.getIsSticky() == isSticky
                    && TextUtils.equals(tempSession.getLogoUrl(), logoUrl);
        }
        return equals;
    }
}
