/*
 * Builds a body asking for app configuration changes after a given time. The single timestamp
 * field is written as UTF-8 JSON by the shared Gson in toEntity.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.ProviderFactory;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;

/**
 * Asks for the app configuration items changed since timestamp.
 */
public class AppConfigRequest implements QiWeiRequest {

    /**
     * The only field of the body; left unset it is 0.
     */
    private long timestamp;

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public HttpEntity toEntity() {
        Gson gson = ProviderFactory.getGson();
        String jsonStr = gson.toJson(this, AppConfigRequest.class);
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonStr, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        // Null comes back only when the charset was rejected.
        return entity;
    }
}
