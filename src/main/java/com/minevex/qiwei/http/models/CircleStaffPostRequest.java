/*
 * Holds the corp, staff member and maxId for a request for one staff member's posts, and turns
 * them into a UTF-8 JSON body. Callers set the three fields through the setters and then call
 * toEntity, which serializes the fields as they stand at that moment.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.ProviderFactory;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;

/**
 * Asks for one staff member's posts in a corp below maxId.
 */
public class CircleStaffPostRequest implements QiWeiRequest {

    private String corpId;
    private String staffId;
    /**
     * A long that defaults to 0 when setMaxId is never called, so such a request sends maxId 0.
     */
    private long maxId;

    public String getCorpId() {
        return corpId;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public String getStaffId() {
        return staffId;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    public long getMaxId() {
        return maxId;
    }

    public void setMaxId(long maxId) {
        this.maxId = maxId;
    }

    @Override
    public HttpEntity toEntity() {
        Gson gson = ProviderFactory.getGson();
        // Gson reads the fields directly, not the getters, so the JSON holds corpId, staffId and
        // maxId.
        String jsonStr = gson.toJson(this, CircleStaffPostRequest.class);
        StringEntity entity = null;
        try {
            // If the UTF-8 charset is refused, the stack trace is printed and null is returned
            // instead of an entity.
            entity = new StringEntity(jsonStr, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return entity;
    }
}
