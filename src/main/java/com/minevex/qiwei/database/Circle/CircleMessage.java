/*
 * Mutable record of one circle post, filled through setters with no checks. content and
 * jsonObjectContent hold the same data in two forms, and nothing here keeps them in step, so
 * whoever sets one must also set the other.
 */
package com.minevex.qiwei.database.Circle;

import com.minevex.qiwei.json.SkipDeserialization;
import com.minevex.qiwei.json.SkipSerialization;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * A post of a corp's circle: a row of c_circle_message. On the wire "content" is an object
 * (jsonObjectContent); the handlers store it as JSON text in content, which
 * CircleMessageContent reads.
 */
public class CircleMessage {

    private long id;
    private String corpId;
    private String uid;
    private int type;
    /**
     * Gson rejects a class that declares two fields under one JSON name, so this field must stay
     * out of JSON binding for jsonObjectContent to own the "content" key.
     */
    @SkipSerialization
    @SkipDeserialization
    private String content;
    /**
     * Gson fills this from the wire key "content"; it stays null when that key is absent.
     */
    @SerializedName("content")
    private JsonObject jsonObjectContent;
    private int state;
    private long createtime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCorpId() {
        return corpId;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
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

    public JsonObject getJsonObjectContent() {
        return jsonObjectContent;
    }

    public void setJsonObjectContent(JsonObject jsonObjectContent) {
        this.jsonObjectContent = jsonObjectContent;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }
}
