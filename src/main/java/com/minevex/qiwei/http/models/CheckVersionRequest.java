/*
 * Builds a version-check body: a platform type and the current version, both Strings. toEntity
 * writes them as UTF-8 JSON through the shared Gson. Unset fields stay null rather than 0, unlike
 * the int types of other requests.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.ProviderFactory;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;

/**
 * Asks for the latest version of the app for a platform (type).
 */
public class CheckVersionRequest implements QiWeiRequest {

    /**
     * A String here, not an int as in the other requests in this package.
     */
    private String type;
    /**
     * The version is passed through as text, so no number parsing or comparison happens here.
     */
    private String version;

    public void setType(String type) {
        this.type = type;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public HttpEntity toEntity() {
        Gson gson = ProviderFactory.getGson();
        String jsonStr = gson.toJson(this, CheckVersionRequest.class);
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
