/*
 * Holds one chat message as stored in c_message. The fields are public, so code can set them
 * directly or through the equal getters and setters. Only checkSum needs conversion.
 * getCheckSumStr turns it into JSON text with the shared Gson from ProviderFactory for writing,
 * and setCheckSumFromStr parses the column text back. These two must be used as a pair for the
 * value to survive a save and a load. A null checkSum is written as "", and "" is read back as
 * null, so an absent checksum stays absent.
 */
package com.minevex.qiwei.database.message;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.http.models.CheckSuminfo;

import android.text.TextUtils;

/**
 * A chat message: a row of c_message. The sync parsers fill the fields directly. checkSum is kept
 * in the checkSum column as its JSON text.
 */
public class ChatMessage {

    public String uuid;
    public String suuid;
    public String sid;
    public String uid;
    public String uName;
    public int direction;
    public int msgType;
    public String content;
    public String localPath;
    public int status;
    public long timestamp;
    public String corpId;
    public int chatType;
    public String originImageUrl;
    public String originImageSize;
    public int hasLocation;
    public String latitude;
    public String longitude;
    public String address;
    /**
     * Unlike the other fields, this has no plain getter or setter; it moves to and from the column
     * only through getCheckSumStr and setCheckSumFromStr.
     */
    public CheckSuminfo checkSum;
    public long groupId;
    public long workflowId;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getSuuid() {
        return suuid;
    }

    public void setSuuid(String suuid) {
        this.suuid = suuid;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getuName() {
        return uName;
    }

    public void setuName(String uName) {
        this.uName = uName;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getCorpId() {
        return corpId;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public String getOriginImageUrl() {
        return originImageUrl;
    }

    public void setOriginImageUrl(String originImageUrl) {
        this.originImageUrl = originImageUrl;
    }

    public String getOriginImageSize() {
        return originImageSize;
    }

    public void setOriginImageSize(String originImageSize) {
        this.originImageSize = originImageSize;
    }

    public int getHasLocation() {
        return hasLocation;
    }

    public void setHasLocation(int hasLocation) {
        this.hasLocation = hasLocation;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public long getWorkflowId() {
        return workflowId;
    }

    public void setWorkflowId(long workflowId) {
        this.workflowId = workflowId;
    }

    /**
     * The checksums as JSON text for the checkSum column; "" when there are none.
     */
    public String getCheckSumStr() {
        // Null gives "" without calling Gson. Otherwise the object's fields become JSON, and
        // fields that are null are omitted under Gson's default settings.
        return checkSum == null ? "" : ProviderFactory.getGson().toJson(checkSum);
    }

    /**
     * Reads the checkSum column back; empty text leaves no checksums.
     */
    public void setCheckSumFromStr(String checkSumStr) {
        // TextUtils.isEmpty counts both null and "" as empty, so a NULL column also gives a null
        // checkSum without calling Gson. Malformed text goes to Gson, which throws
        // JsonSyntaxException, and nothing here catches it.
        checkSum = TextUtils.isEmpty(checkSumStr) ? null
                : ProviderFactory.getGson().fromJson(checkSumStr, CheckSuminfo.class);
    }
}
