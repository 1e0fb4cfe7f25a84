/*
 * Builds the body that sends one workflow to the target named by a scanned QR code. id picks the
 * workflow, type the kind of request and qrCode the scanned text. toEntity serializes them with
 * the shared Gson as UTF-8.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.ProviderFactory;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;

/**
 * Sends a workflow to the printer or page named by a scanned QR code.
 */
public class WorkFlowPrintRequest implements QiWeiRequest {

    private String token;
    /**
     * Sent as given with no range check; if it is never set it goes out as 0.
     */
    private int type;
    /**
     * A long, matching the ids that workflowGetResponseData.getId returns.
     */
    private long id;
    private String qrCode;

    public void setToken(String token) {
        this.token = token;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    @Override
    public HttpEntity toEntity() {
        Gson gson = ProviderFactory.getGson();
        String jsonStr = gson.toJson(this, WorkFlowPrintRequest.class);
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonStr, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return entity;
    }
}
