/*
 * Builds the body that fetches workflows by id, carrying a list of ids and a timestamp; toEntity
 * serializes the list as a JSON array of numbers with the shared Gson as UTF-8.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.ProviderFactory;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;
import java.util.LinkedList;

/**
 * Asks for the workflows with the given ids.
 */
public class WorkFlowGetRequest implements QiWeiRequest {

    private String token;
    /**
     * A list, so several workflows can be asked for in one call; held by reference until toEntity
     * runs.
     */
    private LinkedList<Long> id;
    private long timestamp;

    public void setToken(String token) {
        this.token = token;
    }

    public void setId(LinkedList<Long> id) {
        this.id = id;
    }

    /**
     * The setter is spelled setTimeStamp, but it fills the field timestamp, and the field name is
     * what Gson writes.
     */
    public void setTimeStamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public HttpEntity toEntity() {
        Gson gson = ProviderFactory.getGson();
        String jsonStr = gson.toJson(this, WorkFlowGetRequest.class);
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonStr, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return entity;
    }
}
