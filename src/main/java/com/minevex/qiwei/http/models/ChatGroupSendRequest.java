/*
 * Holds one group-chat operation: corp id, sender, msgType, the group sid and title, and member
 * lists. It also carries the author power and the save-message flag. Unlike most request bodies
 * here it has no token field. Callers set just the fields the chosen msgType needs, and toEntity
 * writes them as UTF-8 JSON through the shared Gson.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.ProviderFactory;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;
import java.util.LinkedList;

/**
 * An operation on a group chat. msgType picks the operation, and the fields it needs go with it
 * (see ChatGroupSendHttpRequest).
 */
public class ChatGroupSendRequest implements QiWeiRequest {

    private String corpId;
    private String from;
    /**
     * The int that picks the operation; unset it is 0.
     */
    private int msgType;
    private String sid;
    private String title;
    /**
     * Members named by uid and name, as uInfo items; null when not set.
     */
    private LinkedList<uInfo> to;
    /**
     * Numeric ids as Longs, kept apart from the string uids in to.
     */
    private LinkedList<Long> targets;
    /**
     * authorPower and needSaveMessage are ints, so each stays 0 unless set.
     */
    private int authorPower;
    private int needSaveMessage;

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

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public LinkedList<uInfo> getTo() {
        return to;
    }

    public void setTo(LinkedList<uInfo> to) {
        this.to = to;
    }

    public LinkedList<Long> getTargets() {
        return targets;
    }

    public void setTargets(LinkedList<Long> targets) {
        this.targets = targets;
    }

    public int getAuthorPower() {
        return authorPower;
    }

    public void setAuthorPower(int authorPower) {
        this.authorPower = authorPower;
    }

    public int getNeedSaveMessage() {
        return needSaveMessage;
    }

    public void setNeedSaveMessage(int needSaveMessage) {
        this.needSaveMessage = needSaveMessage;
    }

    @Override
    public HttpEntity toEntity() {
        Gson gson = ProviderFactory.getGson();
        // Gson reads the fields directly, so the getters play no part in the body.
        String jsonStr = gson.toJson(this, ChatGroupSendRequest.class);
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonStr, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        // Null only when building the UTF-8 entity failed.
        return entity;
    }

    /**
     * A member named in the operation.
     */
    public static class uInfo {

        /**
         * uid is readable through getUid; uname can only be set and reaches the server through
         * Gson.
         */
        private String uid;
        private String uname;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setUname(String uname) {
            this.uname = uname;
        }
    }
}
