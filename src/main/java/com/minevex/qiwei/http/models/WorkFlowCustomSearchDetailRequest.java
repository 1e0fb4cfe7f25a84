/*
 * Builds the body listing one staff member's workflows from a custom search. It carries the corp
 * and module, the member, a search key, a list of operators and a time window from st to et.
 * toEntity serializes these with the shared Gson as UTF-8.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.ProviderFactory;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;

/**
 * Lists one staff member's workflows found by a custom search. from carries the token.
 */
public class WorkFlowCustomSearchDetailRequest implements QiWeiRequest {

    private String from;
    private String corpId;
    private String moduleId;
    /**
     * A long here, while StatisticResultResponseData and StatisticWorkflowListRequest use a
     * string, so a uid taken from a result row needs converting first.
     */
    private long uid;
    private String key;
    /**
     * Held by reference and written as a JSON array of strings, so changes to the list before
     * toEntity show up in the body.
     */
    private ArrayList<String> operator;
    /**
     * st and et bound the time window and are sent exactly as set; if they are never set they are
     * 0.
     */
    private long st;
    private long et;

    public void setFrom(String from) {
        this.from = from;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public void setUid(long uid) {
        this.uid = uid;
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
        String jsonStr = gson.toJson(this, WorkFlowCustomSearchDetailRequest.class);
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonStr, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return entity;
    }
}
