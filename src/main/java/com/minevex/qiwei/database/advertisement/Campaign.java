package com.minevex.qiwei.database.advertisement;

import java.io.Serializable;

/**
 * A marketing campaign of a corp that an advertisement can link to; handed back to the editor as
 * an intent extra.
 */
public class Campaign implements Serializable {

    private String id;
    private String title;
    private int type;
    private long timestamp;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
