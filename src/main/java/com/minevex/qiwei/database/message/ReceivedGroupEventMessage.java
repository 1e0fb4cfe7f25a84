package com.minevex.qiwei.database.message;

/**
 * An event of a group chat (a notice line), as the message sync sends it under "grpEventList".
 */
public class ReceivedGroupEventMessage {

    private String sid;
    private String corpId;
    private String content;
    private long timestamp;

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
