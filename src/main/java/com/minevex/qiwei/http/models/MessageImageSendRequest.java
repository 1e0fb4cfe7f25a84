/*
 * Builds the JSON body for sending several images to one chat in a single request. The caller sets
 * the destination, corp, type, chatType and grpType once, then fills content with one
 * MessageSendImage per image. toEntity serializes the whole object, list included, through the
 * shared Gson into a UTF-8 StringEntity. The getters let caller code read the same values back
 * after building the request.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.ProviderFactory;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;
import java.util.LinkedList;

/**
 * Several images sent as one message each; the fields mean what they mean in MessageSendRequest.
 */
public class MessageImageSendRequest implements QiWeiRequest {

    private String to;
    private String corpId;
    private int type;
    private int chatType;
    private int grpType;
    /**
     * Serialized as a JSON array with one object per image, in list order.
     */
    private LinkedList<MessageSendImage> content;

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getCorpId() {
        return corpId;
    }

    public int getType() {
        return type;
    }

    public int getChatType() {
        return chatType;
    }

    public int getGrpType() {
        return grpType;
    }

    public LinkedList<MessageSendImage> getContent() {
        return content;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public void setGrpType(int grpType) {
        this.grpType = grpType;
    }

    public void setContent(LinkedList<MessageSendImage> content) {
        this.content = content;
    }

    @Override
    public HttpEntity toEntity() {
        Gson gson = ProviderFactory.getGson();
        String jsonStr = gson.toJson(this, MessageImageSendRequest.class);
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonStr, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * unique tags an image so it can be told apart from the others in the same request. url is the
     * image's address, and localPath is the file on the device.
     */
    public static class MessageSendImage {

        private String unique;
        private String url;
        /**
         * localPath is an ordinary field, so Gson writes it into the body next to url. Anything
         * set here leaves the device.
         */
        private String localPath;

        public String getUnique() {
            return unique;
        }

        public String getUrl() {
            return url;
        }

        public String getLocalPath() {
            return localPath;
        }

        public void setUnique(String unique) {
            this.unique = unique;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setLocalPath(String localPath) {
            this.localPath = localPath;
        }
    }
}
