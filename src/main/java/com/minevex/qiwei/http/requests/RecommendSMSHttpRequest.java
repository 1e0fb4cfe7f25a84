/*
 * Sends a recommend-SMS call. The constructor binds a RecommendSMSResponseHandler to the listener,
 * and startRecommendSMS posts the request's entity as encrypted JSON.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.handlers.RecommendSMSResponseHandler;
import com.minevex.qiwei.http.models.RecommendSMSRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class RecommendSMSHttpRequest extends QiWeiHttpRequest {
    public RecommendSMSHttpRequest(HttpResponseHandlerListener listener, Context context) {
        super(listener, context);
        this.handler = new RecommendSMSResponseHandler(86, listener);
    }

    public void startRecommendSMS(RecommendSMSRequest request){
        HttpEntity entity = request.toEntity();
        // Unlike most request classes, the path is a string literal appended to BaseUrl rather
        // than a QiWei constant.
        doStartHttpPost(context, QiWei.BaseUrl + "recommandSms", true, entity);
    }
}
