/*
 * Mutable holder for one advertisement frame; type picks which of the other fields a reader uses,
 * and the rest may stay null.
 */
package com.minevex.qiwei.database.advertisement;

/**
 * One frame of an advertisement (phone paper): type 0 subtitle, 1 text (context), 2 image (url),
 * 3 title, 4 video (url), 5 campaign (actId), 6 product (proId, url).
 */
public class AdvertisementContent {

    /**
     * Defaults to 0, so a frame whose type is never set reads as a subtitle frame.
     */
    private int type;
    private String title;
    private String context;
    private String url;
    /**
     * Ids are kept as strings; nothing here checks that they match the type, so a type 2 frame may
     * still carry an actId.
     */
    private String actId;
    private String proId;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getActId() {
        return actId;
    }

    public void setActId(String actId) {
        this.actId = actId;
    }

    public String getProId() {
        return proId;
    }

    public void setProId(String proId) {
        this.proId = proId;
    }
}
