/*
 * Carries the ids of the customers to audit, their names, the chosen audit operation, the corp and
 * a token, and serializes them with Gson into a UTF-8 JSON body. subsIds and corpId can be read
 * back through getters; the other fields can only be set, and their values leave the object
 * through toEntity.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.ProviderFactory;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;
import java.util.LinkedList;

/**
 * Audits customers of a corp; audit is the operation chosen.
 */
public class CustomerAuditRequest implements QiWeiRequest {

    private String token;
    private String corpId;
    private LinkedList<String> subsIds;
    private String names;
    /**
     * An int that is 0 when setAudit is never called.
     */
    private int audit;

    public void setToken(String token) {
        this.token = token;
    }

    public String getCorpId() {
        return corpId;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public LinkedList<String> getSubsIds() {
        return subsIds;
    }

    public void setSubsIds(LinkedList<String> subsIds) {
        this.subsIds = subsIds;
    }

    public void setNames(String names) {
        this.names = names;
    }

    public void setAudit(int audit) {
        this.audit = audit;
    }

    @Override
    public HttpEntity toEntity() {
        Gson gson = ProviderFactory.getGson();
        // The id list becomes a JSON array of strings, and names is sent as one string, exactly as
        // given.
        String jsonStr = gson.toJson(this, CustomerAuditRequest.class);
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonStr, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return entity;
    }
}
