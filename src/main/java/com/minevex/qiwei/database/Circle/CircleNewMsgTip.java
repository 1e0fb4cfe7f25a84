/*
 * Mutable record of one notice about the user's circle posts, filled through setters with no
 * checks. It links a sender to a post through postId and to the triggering comment through
 * commentId, and the same class also serves as a per-corp count row.
 */
package com.minevex.qiwei.database.Circle;

/**
 * A notice about the user's circle posts (a comment or a reply): a row of c_circle_NewMsgTip.
 * newMsgCount carries the unread count of a corp when read back as a summary.
 */
public class CircleNewMsgTip {

    private long id;
    /**
     * Defaults to 0 when never set, so here 0 cannot be told apart from a missing comment.
     */
    private long commentId;
    private String corpId;
    private long postId;
    private String senderId;
    private int type;
    private String content;
    /**
     * The read state is text, not a boolean; compare it with equals against the stored marker,
     * since == on strings tests identity.
     */
    private String isRead;
    private long timestamp;
    /**
     * Reads 0 on a plain notice unless set.
     */
    private int newMsgCount;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCommentId() {
        return commentId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public String getCorpId() {
        return corpId;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public long getPostId() {
        return postId;
    }

    public void setPostId(long postId) {
        this.postId = postId;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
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

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getNewMsgCount() {
        return newMsgCount;
    }

    public void setNewMsgCount(int newMsgCount) {
        this.newMsgCount = newMsgCount;
    }
}
