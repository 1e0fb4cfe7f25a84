/*
 * Builds a new circle post. The outer request holds the token, corp id, type and a content block.
 * The content holds text, picture urls, full picture records, a location and a vote, and each
 * picture record may carry a checksum. Callers fill the nested objects through their setters,
 * attach the content, and call toEntity. toEntity writes the whole tree as one UTF-8 JSON body
 * through the shared Gson. The type should agree with what the content carries, because nothing
 * here checks the two against each other.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.database.Circle.CircleMessageContent;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;
import java.util.LinkedList;

/**
 * A new circle post of a corp: type 1 for text alone, 2 with pictures or a vote; content carries
 * them.
 */
public class CircleSendRequest implements QiWeiRequest {

    private String token;
    private String corpId;
    private int type;
    /**
     * Nested object written inline; it is left out of the text only if Gson's setup skips nulls.
     */
    private CircleMultipartSendContentPara content;

    public void setToken(String token) {
        this.token = token;
    }

    public String getCorpId() {
        return corpId;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public CircleMultipartSendContentPara getContent() {
        return content;
    }

    public void setContent(CircleMultipartSendContentPara content) {
        this.content = content;
    }

    @Override
    public HttpEntity toEntity() {
        Gson gson = ProviderFactory.getGson();
        // Gson walks into every nested class through its fields, so getters and setters do not
        // shape the JSON.
        String jsonStr = gson.toJson(this, CircleSendRequest.class);
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonStr, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        // Null only when the charset was rejected.
        return entity;
    }

    /**
     * One picture of a post: the uploaded url, the original's url and size, the file and where it
     * was taken.
     */
    public static class CircleImagesInfo {

        /**
         * url is the uploaded picture; srcUrl and srcSize describe its original.
         */
        private String url;
        /**
         * srcUrl has a getter but no setter, so it is filled only through Gson.
         */
        private String srcUrl;
        /**
         * Sizes are Strings, so they are sent as text, not numbers.
         */
        private String srcSize;
        private String fileName;
        private String fileSize;
        /**
         * hasLocation is an int flag; latitude, longitude and address are the fields it governs.
         */
        private int hasLocation;
        /**
         * Coordinates are Strings, so no number formatting happens here.
         */
        private String latitude;
        private String longitude;
        private String address;
        /**
         * Attached as a nested object; its fields come from CheckSuminfo.
         */
        private CheckSuminfo checkSum;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getSrcUrl() {
            return srcUrl;
        }

        public String getSrcSize() {
            return srcSize;
        }

        public void setSrcSize(String srcSize) {
            this.srcSize = srcSize;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public String getFileSize() {
            return fileSize;
        }

        public void setFileSize(String fileSize) {
            this.fileSize = fileSize;
        }

        public int getHasLocation() {
            return hasLocation;
        }

        public void setHasLocation(int hasLocation) {
            this.hasLocation = hasLocation;
        }

        public String getLatitude() {
            return latitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public CheckSuminfo getCheckSum() {
            return checkSum;
        }

        public void setCheckSum(CheckSuminfo checkSum) {
            this.checkSum = checkSum;
        }
    }

    /**
     * What a post shows: text, picture urls with their originals, a location and a vote.
     */
    public static class CircleMultipartSendContentPara {

        /**
         * Only setters exist, so this block is built for sending and read only through
         * serialization.
         */
        private String text;
        /**
         * images holds plain url strings, while srcImages holds the full records for the same
         * pictures.
         */
        private LinkedList<String> images;
        private LinkedList<CircleImagesInfo> srcImages;
        /**
         * Reuses the location class of stored circle messages, so its JSON keys follow that class.
         */
        private CircleMessageContent.CircleLocation location;
        /**
         * Null when the post has no vote.
         */
        private CircleSendVotePara vote;

        public void setText(String text) {
            this.text = text;
        }

        public void setImages(LinkedList<String> images) {
            this.images = images;
        }

        public void setSrcImages(LinkedList<CircleImagesInfo> srcImages) {
            this.srcImages = srcImages;
        }

        public void setLocation(CircleMessageContent.CircleLocation location) {
            this.location = location;
        }

        public void setVote(CircleSendVotePara vote) {
            this.vote = vote;
        }
    }

    /**
     * A vote of a post: its title, type (single or multiple choice) and options.
     */
    public static class CircleSendVotePara {

        private String title;
        /**
         * The choice mode is an int; unset it is 0.
         */
        private int type;
        /**
         * Options go out as strings in list order.
         */
        private LinkedList<String> options;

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

        public LinkedList<String> getOptions() {
            return options;
        }

        public void setOptions(LinkedList<String> options) {
            this.options = options;
        }
    }
}
