/*
 * Holds one public-column post and carries it between Android components as a Parcel. The Parcel
 * constructor reads the fields in exactly the order and types that writeToParcel writes them.
 * CREATOR wraps that constructor so Android can rebuild single instances and arrays. aType and
 * sectionName have getters but no setters, so inside this class they only get a value from a
 * parcel; on an instance built with the empty constructor they stay 0 and null.
 */
package com.minevex.qiwei.database.message;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A post of a public column (notice, phone paper, ...): a row of c_appInfo, type being its atype
 * column and isread 0 while unread. aType and sectionName only serve the list (row kind and
 * section title) and are not stored.
 */
public class AppInfo implements Parcelable {

    private String guid;
    private String corpId;
    private int type;
    private String content;
    private String url;
    private int count;
    private long sendtime;
    private long createtime;
    private int isread;
    private String attachments;
    private long columnId;
    private String sender;
    private String userId;
    private int aType;
    private String sectionName;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getCorpId() {
        return corpId;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getSendtime() {
        return sendtime;
    }

    public void setSendtime(long sendtime) {
        this.sendtime = sendtime;
    }

    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public int getIsread() {
        return isread;
    }

    public void setIsread(int isread) {
        this.isread = isread;
    }

    public String getAttachments() {
        return attachments;
    }

    public void setAttachments(String attachments) {
        this.attachments = attachments;
    }

    public long getColumnId() {
        return columnId;
    }

    public void setColumnId(long columnId) {
        this.columnId = columnId;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getaType() {
        return aType;
    }

    public String getSectionName() {
        return sectionName;
    }

    /**
     * Leaves every field at its Java default (null, 0 or 0L) for callers that fill the post
     * through the setters.
     */
    public AppInfo() {
    }

    /**
     * Each read must match writeToParcel one for one in position and type. A field added in one
     * place but not the other shifts every later read onto the wrong bytes; for example, an extra
     * writeInt before content would make content read an int's bytes as a string.
     */
    public AppInfo(Parcel in) {
        guid = in.readString();
        corpId = in.readString();
        type = in.readInt();
        content = in.readString();
        url = in.readString();
        count = in.readInt();
        sendtime = in.readLong();
        createtime = in.readLong();
        isread = in.readInt();
        attachments = in.readString();
        columnId = in.readLong();
        sender = in.readString();
        userId = in.readString();
        aType = in.readInt();
        sectionName = in.readString();
    }

    /**
     * Returns 0 because only strings and numbers are written, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(guid);
        dest.writeString(corpId);
        dest.writeInt(type);
        dest.writeString(content);
        dest.writeString(url);
        dest.writeInt(count);
        dest.writeLong(sendtime);
        dest.writeLong(createtime);
        dest.writeInt(isread);
        dest.writeString(attachments);
        dest.writeLong(columnId);
        dest.writeString(sender);
        dest.writeString(userId);
        dest.writeInt(aType);
        dest.writeString(sectionName);
    }

    /**
     * Android finds this field by reflection under the exact name CREATOR, so it must stay public,
     * static and named this way.
     */
    public static final transient Parcelable.Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel in) {
            return new AppInfo(in);
        }

        @Override
        public AppInfo[] newArray(int size) {
            // Returns an array of the requested size filled with nulls, which Parcel then fills
            // when reading typed arrays.
            return new AppInfo[size];
        }
    };
}
