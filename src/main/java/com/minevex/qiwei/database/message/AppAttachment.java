package com.minevex.qiwei.database.message;

/**
 * An attachment of a post, kept in the post's attachment column as a JSON list.
 */
public class AppAttachment {

    private String name;
    private String url;
    private int type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
