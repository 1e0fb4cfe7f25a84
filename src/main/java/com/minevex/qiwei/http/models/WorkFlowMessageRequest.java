/*
 * Carries a workflow id, a timestamp and a token, and serializes them as a UTF-8 JSON request
 * body. Set the fields first, since toEntity reads them when it is called.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.ProviderFactory;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;

public class WorkFlowMessageRequest implements QiWeiRequest {
    private long workflowId;
    private long timestamp;
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getWorkflowId() {
        return workflowId;
    }

    public void setWorkflowId(long workflowId) {
        this.workflowId = workflowId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public HttpEntity toEntity() {
        Gson gson = ProviderFactory.getGson();
        // The explicit class type makes Gson serialize the three fields declared here.
        String json = gson.toJson(this, WorkFlowMessageRequest.class);
        // An UnsupportedCharsetException is caught without logging, and the method then returns
        // null instead of an entity.
        StringEntity entity = null;
        try {
            entity = new StringEntity(json, "UTF-8");
        } catch (UnsupportedCharsetException e) {
        }
        return entity;
    }
}
