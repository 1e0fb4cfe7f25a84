/*
 * Builds a notice body with token and corpId at the top level and a nested PostContent holding
 * type, title and text. toEntity serializes the whole object graph with the shared Gson, so
 * content becomes a nested JSON object, and wraps it as UTF-8.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.ProviderFactory;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;

/**
 * A notice posted to a corp.
 */
public class SendPostRequest implements QiWeiRequest {

    private String token;
    private String corpId;
    /**
     * Held by reference, so edits made to the PostContent after setContent but before toEntity
     * still show in the body.
     */
    private PostContent content;

    public void setToken(String token) {
        this.token = token;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public void setContent(PostContent content) {
        this.content = content;
    }

    @Override
    public HttpEntity toEntity() {
        Gson gson = ProviderFactory.getGson();
        String jsonStr = gson.toJson(this, SendPostRequest.class);
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonStr, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * Has setters only; Gson reads the private fields directly when the outer request is
     * serialized.
     */
    public static class PostContent {

        /**
         * A string here, unlike the int type fields of the other requests in this package.
         */
        private String type;
        private String title;
        private String content;

        public void setType(String type) {
            this.type = type;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
