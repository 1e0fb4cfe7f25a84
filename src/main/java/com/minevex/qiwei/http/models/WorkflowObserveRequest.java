/*
 * Builds the request body that changes who observes a workflow: the caller sets token, type, wfId
 * and uids, then toEntity serializes them with the shared Gson into a UTF-8 JSON entity.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.ProviderFactory;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;
import java.util.LinkedList;

/**
 * Adds (type 1) or removes (type 0) observers of a workflow.
 */
public class WorkflowObserveRequest implements QiWeiRequest {

    /**
     * Field names are the JSON keys, so renaming one changes what the server receives.
     */
    private String token;
    /**
     * An int, so a type never set serializes as 0, the remove case.
     */
    private int type;
    private String wfId;
    private LinkedList<String> uids;

    public void setToken(String token) {
        this.token = token;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getWfId() {
        return wfId;
    }

    public void setWfId(String wfId) {
        this.wfId = wfId;
    }

    public LinkedList<String> getUids() {
        return uids;
    }

    public void setUids(LinkedList<String> uids) {
        this.uids = uids;
    }

    @Override
    public HttpEntity toEntity() {
        Gson gson = ProviderFactory.getGson();
        // Serializes with the declared class, so fields a subclass adds are not written.
        String jsonStr = gson.toJson(this, WorkflowObserveRequest.class);
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonStr, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return entity;
    }
}
