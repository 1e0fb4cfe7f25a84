/*
 * Builds the JSON body of a per-panel entry count query. The caller sets the corp, the panel, the
 * list of group ids and a time window, then toEntity turns every field into one JSON object
 * through the shared Gson and returns it as a UTF-8 StringEntity.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.ProviderFactory;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;
import java.util.List;

/**
 * Asks how many entries each staff member of the groups made on a panel in the period.
 */
public class GetPanelDataCountRequest implements QiWeiRequest {

    private String token;
    private String corpId;
    private long panelId;
    /**
     * Gson writes this as a JSON array of numbers in list order, for example [3, 7].
     */
    private List<Long> groupIds;
    /**
     * Both bounds go out unchanged. The caller must keep startTimestamp no later than endTimestamp
     * and in the same unit.
     */
    private long startTimestamp;
    private long endTimestamp;

    public void setToken(String token) {
        this.token = token;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public void setPanelId(long panelId) {
        this.panelId = panelId;
    }

    public void setGroupIds(List<Long> groupIds) {
        this.groupIds = groupIds;
    }

    public void setStartTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public void setEndTimestamp(long endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    @Override
    public HttpEntity toEntity() {
        Gson gson = ProviderFactory.getGson();
        // Passing the class makes Gson use only the fields declared on this type.
        String jsonStr = gson.toJson(this, GetPanelDataCountRequest.class);
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonStr, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return entity;
    }
}
