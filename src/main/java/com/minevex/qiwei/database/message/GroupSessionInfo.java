/*
 * Holds one group chat's stored data through getters and setters only. No field is validated, so
 * status, disturb and authorPower keep whatever int the caller or the row supplies.
 */
package com.minevex.qiwei.database.message;

/**
 * A group chat's own data: a row of c_groupSessionInfo. disturb 1 means the group is muted.
 */
public class GroupSessionInfo {

    private String sid;
    private String corpId;
    private String title;
    private int status;
    private String creator;
    /**
     * createTime is a long here, while ReceiveGroupResultMessage names the same kind of value
     * createtime.
     */
    private long createTime;
    /**
     * Kept as an int to match the integer column; no value other than those the caller sets is
     * checked here.
     */
    private int disturb;
    /**
     * authorPower is an int here as in ChatGroupMessage and ReceiveGroupResultMessage, so it can
     * be copied between them unchanged.
     */
    private int authorPower;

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getDisturb() {
        return disturb;
    }

    public void setDisturb(int disturb) {
        this.disturb = disturb;
    }

    public int getAuthorPower() {
        return authorPower;
    }

    public void setAuthorPower(int authorPower) {
        this.authorPower = authorPower;
    }
}
