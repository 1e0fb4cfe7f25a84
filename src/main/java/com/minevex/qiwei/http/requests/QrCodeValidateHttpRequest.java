/*
 * Sends a QR-code validation call. The constructor binds a QrCodeValidateRespnseHandler to the
 * listener. startValidateQrCode turns the request model into an entity and posts it, encrypted as
 * JSON, to the base URL plus QrCodeValidateUrl.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.handlers.QrCodeValidateRespnseHandler;
import com.minevex.qiwei.http.models.QrCodeValidateRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class QrCodeValidateHttpRequest extends QiWeiHttpRequest{
    public QrCodeValidateHttpRequest(HttpResponseHandlerListener listener, Context context) {
        super(listener, context);
        this.handler = new QrCodeValidateRespnseHandler(26, listener);
    }

    public void startValidateQrCode(QrCodeValidateRequest request){
        HttpEntity entity = request.toEntity();
        doStartHttpPost(context, QiWei.BaseUrl + QiWei.QrCodeValidateUrl, true, entity);
    }
}
