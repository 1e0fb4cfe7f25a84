/*
 * Bundles the parameters of one group chat request so they can be read back when the reply
 * arrives. Only getters and setters exist: no field is checked or defaulted, so both lists stay
 * null until they are set.
 */
package com.minevex.qiwei.database.message;

import com.minevex.qiwei.http.models.ChatGroupSendRequest;

import java.util.LinkedList;

/**
 * What a group chat operation sent (type 11 create, 12 quit, 13 add, 15 dismiss, 16 author power,
 * 17 remove), kept by the handler that stores the answer.
 */
public class ChatGroupMessage {

    private int type;
    private String sid;
    private String corpId;
    private String from;
    private int needSaveMessage;
    /**
     * Receivers are held as ChatGroupSendRequest.uInfo entries, the request model's own type, so
     * they can be passed on without conversion.
     */
    private LinkedList<ChatGroupSendRequest.uInfo> to;
    private int authorPower;
    /**
     * targets are numeric Long ids, while from and sid are strings.
     */
    private LinkedList<Long> targets;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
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

    public int getNeedSaveMessage() {
        return needSaveMessage;
    }

    public void setNeedSaveMessage(int needSaveMessage) {
        this.needSaveMessage = needSaveMessage;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it show up in this object.
     */
    public LinkedList<ChatGroupSendRequest.uInfo> getTo() {
        return to;
    }

    public void setTo(LinkedList<ChatGroupSendRequest.uInfo> to) {
        this.to = to;
    }

    public int getAuthorPower() {
        return authorPower;
    }

    public void setAuthorPower(int authorPower) {
        this.authorPower = authorPower;
    }

    public LinkedList<Long> getTargets() {
        return targets;
    }

    public void setTargets(LinkedList<Long> targets) {
        this.targets = targets;
    }
}
