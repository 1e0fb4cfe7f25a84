/*
 * Builds the body that asks for the workflows behind one staff member's statistic. It carries the
 * same corp, module, summary and time range as StatisticResultRequst, plus the member's uid.
 * toEntity serializes the fields with the shared Gson as UTF-8.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.ProviderFactory;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;

/**
 * Statistics call type 3: the workflows behind one staff member's result.
 */
public class StatisticWorkflowListRequest implements QiWeiRequest {

    private String token;
    /**
     * The caller sets the call type; if it is never set it goes out as 0.
     */
    private int type;
    private String corpId;
    private String moduleId;
    private String summaryId;
    /**
     * Sent as given; to match a row from a result call, these bounds would be the ones used for
     * that call.
     */
    private long startTime;
    private long endTime;
    /**
     * A string here, like StatisticResultResponseData.getUid, so the uid read from a result row
     * can be passed straight back.
     */
    private String uid;

    public void setToken(String token) {
        this.token = token;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public void setSummaryId(String summaryId) {
        this.summaryId = summaryId;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public HttpEntity toEntity() {
        Gson gson = ProviderFactory.getGson();
        String jsonStr = gson.toJson(this, StatisticWorkflowListRequest.class);
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonStr, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return entity;
    }
}
