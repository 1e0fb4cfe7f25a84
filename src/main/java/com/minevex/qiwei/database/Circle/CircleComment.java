package com.minevex.qiwei.database.Circle;

/**
 * A comment on a circle post: a row of c_circle_comment. sayto is the uid answered, "0" for none;
 * a sync sends opCode 1 to save it, anything else to delete it.
 */
public class CircleComment {

    private long id;
    private long postId;
    private String uid;
    private int type;
    private String content;
    private long createtime;
    private String sayto;
    private int opCode;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getPostId() {
        return postId;
    }

    public void setPostId(long postId) {
        this.postId = postId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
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

    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public String getSayto() {
        return sayto;
    }

    public void setSayto(String sayto) {
        this.sayto = sayto;
    }

    public int getOpCode() {
        return opCode;
    }

    public void setOpCode(int opCode) {
        this.opCode = opCode;
    }
}
