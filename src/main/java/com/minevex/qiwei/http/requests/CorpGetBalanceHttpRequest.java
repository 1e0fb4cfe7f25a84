/*
 * Asks for a corp's balance by posting a CorpGetBalanceRequest as JSON to QiWei.BaseUrl plus
 * QiWei.GetCorpBalanceUrl. The reply goes to a CorpGetBalanceResponseHandler built from the
 * listener and a request.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.CorpGetBalanceResponseHandler;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.models.CorpGetBalanceRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class CorpGetBalanceHttpRequest extends QiWeiHttpRequest {
    public CorpGetBalanceHttpRequest(HttpResponseHandlerListener listener, Context context, CorpGetBalanceRequest request) {
        super(listener, context);
        handler = new CorpGetBalanceResponseHandler(49, listener, request);
    }

    public void startCorpGetQrCode(CorpGetBalanceRequest request) {
        // The body is serialized from this argument, while the handler holds the constructor's
        // request; the two may be different objects.
        HttpEntity entity = request.toEntity();
        doStartHttpPost(context, QiWei.BaseUrl + QiWei.GetCorpBalanceUrl, true, entity);
    }
}
