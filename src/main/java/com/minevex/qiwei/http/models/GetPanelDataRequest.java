/*
 * Panel data request for a single staff member. It extends GetCorpPanelDataRequest but keeps
 * staffId in its own field and serializes itself as GetPanelDataRequest, so the JSON is built from
 * this class and its parents.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.ProviderFactory;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;

public class GetPanelDataRequest extends GetCorpPanelDataRequest {

    /**
     * The overridden accessors below read and write this field, not any storage in the parent.
     */
    private String staffId;

    @Override
    public String getStaffId() {
        return staffId;
    }

    @Override
    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }


    @Override
    public HttpEntity toEntity() {
        Gson gson = ProviderFactory.getGson();
        // The explicit class makes Gson serialize this subclass's declared fields, not just the
        // parent's.
        String jsonStr = gson.toJson(this, GetPanelDataRequest.class);
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonStr, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return entity;
    }
}
