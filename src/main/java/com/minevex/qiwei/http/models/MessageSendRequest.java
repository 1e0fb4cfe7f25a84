/*
 * Builds the JSON body of one chat message. The caller fills the addressing fields to, corpId,
 * chatType and grpType, the payload fields type, content and length, and the local bookkeeping
 * fields localPath, suuid and uuid. toEntity serializes all ten through the shared Gson into a
 * UTF-8 StringEntity. The getters let caller code read the message back after sending.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.ProviderFactory;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;

/**
 * One chat message to send. type is the message type (1/31 text, 2/32 image, 3/33 audio), chatType
 * the kind of chat and grpType marks group (1) and department (2) chats, whose local ids carry an
 * offset.
 */
public class MessageSendRequest implements QiWeiRequest {

    private String to;
    private String corpId;
    /**
     * The paired values, such as 1 and 31, name the same media kind. The class sets no default, so
     * an unset type goes out as 0.
     */
    private int type;
    private int chatType;
    private int grpType;
    private String content;
    /**
     * An int field, so Gson sends 0 when the message has no length.
     */
    private int length;
    /**
     * This field is serialized like the others, so the device path goes into the body.
     */
    private String localPath;
    private String suuid;
    /**
     * suuid and uuid are sent as given. Nothing here generates or checks them.
     */
    private String uuid;

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getCorpId() {
        return corpId;
    }

    public int getType() {
        return type;
    }

    public int getChatType() {
        return chatType;
    }

    public int getGrpType() {
        return grpType;
    }

    public String getContent() {
        return content;
    }

    public int getLength() {
        return length;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getSuuid() {
        return suuid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public void setGrpType(int grpType) {
        this.grpType = grpType;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setSuuid(String suuid) {
        this.suuid = suuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public HttpEntity toEntity() {
        Gson gson = ProviderFactory.getGson();
        String jsonStr = gson.toJson(this, MessageSendRequest.class);
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonStr, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return entity;
    }
}
