/*
 * Posts a WebLoginRequest to WebLoginUrl under QiWei.BaseUrl, and passes the reply to a
 * WebLoginHandler created in the constructor.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.handlers.WebLoginHandler;
import com.minevex.qiwei.http.models.WebLoginRequest;

import cz.msebera.android.httpclient.HttpEntity;

/**
 * HTTP Request: Web登录请求
 */
public class WebLoginHttpRequest extends QiWeiHttpRequest {
    public WebLoginHttpRequest(HttpResponseHandlerListener listener, Context context) {
        super(listener, context);
        // Sets the inherited handler field, passing the integer 24 and the listener.
        handler = new WebLoginHandler(24, listener);
    }

    public void startWebLogin(WebLoginRequest request){
        // A null request throws NullPointerException at toEntity, so nothing is posted.
        HttpEntity entity = request.toEntity();
        doStartHttpPost(context, QiWei.BaseUrl + QiWei.WebLoginUrl, true, entity);
    }
}
