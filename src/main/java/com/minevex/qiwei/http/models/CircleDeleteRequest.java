/*
 * Builds the body for deleting a circle post: the token and a long post id. toEntity writes them
 * as UTF-8 JSON through the shared Gson. An unset post id goes out as 0.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.ProviderFactory;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;

public class CircleDeleteRequest implements QiWeiRequest {

    private String token;
    /**
     * A long, so large server ids are kept unchanged.
     */
    private long postId;

    public void setToken(String token) {
        this.token = token;
    }

    public void setPostId(long postId) {
        this.postId = postId;
    }

    @Override
    public HttpEntity toEntity() {
        Gson gson = ProviderFactory.getGson();
        String jsonStr = gson.toJson(this, CircleDeleteRequest.class);
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonStr, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        // Null only when the charset was rejected.
        return entity;
    }
}
