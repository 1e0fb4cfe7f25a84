/*
 * Request body for fetching circle posts. Its public fields are serialized with the shared Gson
 * and sent as a UTF-8 string entity.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.ProviderFactory;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;
import java.util.List;

public class CircleGetPostRequest implements QiWeiRequest {
    public String corpId;
    public String token;
    public long timestamp;
    public int type;
    public List<Long> pIds;

    @Override
    public HttpEntity toEntity() {
        Gson gson = ProviderFactory.getGson();
        String json = gson.toJson(this, CircleGetPostRequest.class);
        // The entity stays null only if StringEntity throws UnsupportedCharsetException. That
        // exception is printed, not rethrown.
        StringEntity entity = null;
        try {
            entity = new StringEntity(json, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return entity;
    }
}
