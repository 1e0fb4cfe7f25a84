/*
 * Asks for a corp QR code by posting a CorpGetQrCodeRequest as JSON to QiWei.BaseUrl plus
 * QiWei.GetCorpQrCodeUrl. The reply goes to a CorpGetQrCodeResponseHandler built from the listener
 * and a request.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.CorpGetQrCodeResponseHandler;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.models.CorpGetQrCodeRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class CorpGetQrCodeHttpRequest extends QiWeiHttpRequest {
    public CorpGetQrCodeHttpRequest(HttpResponseHandlerListener listener, Context context, CorpGetQrCodeRequest request) {
        super(listener, context);
        handler = new CorpGetQrCodeResponseHandler(48, listener, request);
    }

    public void startCorpGetQrCode(CorpGetQrCodeRequest request) {
        // The argument, not the constructor's request, becomes the body.
        HttpEntity entity = request.toEntity();
        doStartHttpPost(context, QiWei.BaseUrl + QiWei.GetCorpQrCodeUrl, true, entity);
    }
}
