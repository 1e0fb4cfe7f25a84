/*
 * Sends an advertisement audit-agree request as JSON to QiWei.TEST_BASE_URL plus
 * QiWei.AdvertisementAuditAgreeUrl. The constructor builds the response handler from the listener
 * and a request, and startAuditAgreen serializes and posts a request.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.AdvertisementAuditAgreeResponseHandler;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.models.AdvertisementAuditAgreeRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class AdvertisementAuditAgreeHttpRequest extends QiWeiHttpRequest {
    public AdvertisementAuditAgreeHttpRequest(HttpResponseHandlerListener listener, Context context, AdvertisementAuditAgreeRequest auditRequest) {
        super(listener, context);
        // The handler keeps the constructor's request, while startAuditAgreen posts its own
        // argument; nothing here ties the two objects together.
        handler = new AdvertisementAuditAgreeResponseHandler(57, listener, auditRequest);
    }

    public void startAuditAgreen(AdvertisementAuditAgreeRequest request) {
        HttpEntity entity = request.toEntity();
        doStartHttpPost(context, QiWei.TEST_BASE_URL + QiWei.AdvertisementAuditAgreeUrl, true, entity);
    }
}
