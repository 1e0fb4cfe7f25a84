package com.minevex.qiwei.database.contact;

/**
 * A quick reply of a corp, as the message sync sends it (opCode 1 save, 2 delete) and as the
 * quicklyReply table keeps it.
 */
public class CorpQuicklyReply {

    private String corpId;
    private String replyId;
    private String replyText;
    private int opCode;

    public String getCorpId() {
        return corpId;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public String getReplyId() {
        return replyId;
    }

    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }

    public String getReplyText() {
        return replyText;
    }

    public void setReplyText(String replyText) {
        this.replyText = replyText;
    }

    public int getOpCode() {
        return opCode;
    }

    public void setOpCode(int opCode) {
        this.opCode = opCode;
    }
}
