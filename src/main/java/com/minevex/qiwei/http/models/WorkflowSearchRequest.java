/*
 * Builds the request body for the workflow search: callers fill the fields through setters only,
 * and toEntity serializes them with the shared Gson as a UTF-8 JSON entity for the POST.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.ProviderFactory;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;

/**
 * Searches a module's workflows of a corp between st and et (UTC seconds) by key and operators; my
 * 1 limits it to the user's own. from carries the token.
 */
public class WorkflowSearchRequest implements QiWeiRequest {

    /**
     * Field names are the JSON keys the server reads; with no getters, the values are only read
     * back through serialization.
     */
    private String from;
    private String corpId;
    private long moduleId;
    /**
     * Left unset, my goes out as 0, so the search is not narrowed to the user's own workflows.
     */
    private int my;
    private String key;
    private ArrayList<String> operator;
    /**
     * st and et default to 0 when not set, which is the epoch in UTC seconds.
     */
    private long st;
    private long et;

    public void setFrom(String from) {
        this.from = from;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public void setModuleId(long moduleId) {
        this.moduleId = moduleId;
    }

    public void setMy(int my) {
        this.my = my;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setOperator(ArrayList<String> operator) {
        this.operator = operator;
    }

    public void setSt(long st) {
        this.st = st;
    }

    public void setEt(long et) {
        this.et = et;
    }

    @Override
    public HttpEntity toEntity() {
        Gson gson = ProviderFactory.getGson();
        String jsonStr = gson.toJson(this, WorkflowSearchRequest.class);
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonStr, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return entity;
    }
}
