/*
 * Sends an advertisement as JSON to QiWei.TEST_BASE_URL plus QiWei.AdvertisementSendUrl. The
 * response handler is built in the constructor from the listener and a request.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.AdvertiementSendResposneHandler;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.models.AdvertisementSendRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class AdvertisementSendHttpRequest extends QiWeiHttpRequest {
    public AdvertisementSendHttpRequest(HttpResponseHandlerListener listener, Context context, AdvertisementSendRequest request) {
        super(listener, context);
        handler = new AdvertiementSendResposneHandler(40, listener, request);
    }

    public void startSendAdvertisement(AdvertisementSendRequest sendRequest) {
        HttpEntity entity = sendRequest.toEntity();
        // The entity is built afresh on each call, so changes made to sendRequest before the call
        // are included in the body.
        doStartHttpPost(context, QiWei.TEST_BASE_URL + QiWei.AdvertisementSendUrl, true, entity);
    }
}
