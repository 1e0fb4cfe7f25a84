/*
 * Balance query request that inherits all fields and accessors from CorpGetQrCodeRequest and
 * changes only the type, to 5. toEntity serializes the object, inherited fields included, as UTF-8
 * JSON.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.ProviderFactory;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;

public class CorpGetBalanceRequest extends CorpGetQrCodeRequest {
    /**
     * Always reports 5, whatever the inherited field holds.
     */
    @Override
    public int getType() {
        return 5;
    }

    /**
     * Writes 5 into the inherited type field, which is what actually reaches the JSON. Until this
     * is called, the serialized value is whatever the parent left there.
     */
    @Override
    public void setType() {
        this.type = 5;
    }

    @Override
    public HttpEntity toEntity() {
        Gson gson = ProviderFactory.getGson();
        String jsonStr = gson.toJson(this, CorpGetBalanceRequest.class);
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonStr, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return entity;
    }
}
