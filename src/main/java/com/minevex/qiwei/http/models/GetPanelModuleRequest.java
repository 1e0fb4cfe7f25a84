/*
 * Request body for fetching panel modules. It inherits the token from BaseRequest and adds a list
 * of CorpPanelData, each pairing one panel id with a list of corp ids. toEntity serializes it with
 * the shared Gson into a UTF-8 StringEntity.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.ProviderFactory;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;
import java.util.LinkedList;

public class GetPanelModuleRequest extends BaseRequest implements QiWeiRequest {

    @Override
    public HttpEntity toEntity() {
        Gson gson = ProviderFactory.getGson();
        // Gson also serializes superclass fields, so the body carries the token from BaseRequest
        // beside panelDatas.
        String json = gson.toJson(this, GetPanelModuleRequest.class);
        StringEntity entity = null;
        try {
            entity = new StringEntity(json, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * Stays null until set. Gson then leaves it out of the body unless the shared instance is set
     * to serialize nulls.
     */
    private LinkedList<CorpPanelData> panelDatas;

    public LinkedList<CorpPanelData> getPanelDatas() {
        return panelDatas;
    }

    public void setPanelDatas(LinkedList<CorpPanelData> panelDatas) {
        this.panelDatas = panelDatas;
    }

    public static class CorpPanelData {
        private long panelId;
        private LinkedList<String> corpIds;

        public long getPanelId() {
            return this.panelId;
        }

        public void setPanelId(long panelId) {
            this.panelId = panelId;
        }

        public LinkedList<String> getCorpIds() {
            return corpIds;
        }

        public void setCorpIds(LinkedList<String> corpIds) {
            this.corpIds = corpIds;
        }
    }
}
