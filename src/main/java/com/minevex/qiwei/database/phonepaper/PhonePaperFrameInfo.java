package com.minevex.qiwei.database.phonepaper;

/**
 * A frame of the phone paper being edited; type as in AdvertisementContent. content holds the text
 * (or the video url), imagePath the picture, actId the campaign or product linked.
 */
public class PhonePaperFrameInfo {

    private int index;
    private int type;
    private String content;
    private String imagePath;
    private String actId;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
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

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getActId() {
        return actId;
    }

    public void setActId(String actId) {
        this.actId = actId;
    }
}
