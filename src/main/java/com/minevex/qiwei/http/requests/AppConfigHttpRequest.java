/*
 * Posts an app-configuration request and routes the reply to AppConfigResponseHandler, built with
 * the caller's listener.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.AppConfigResponseHandler;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.models.AppConfigRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class AppConfigHttpRequest extends QiWeiHttpRequest {

    public AppConfigHttpRequest(HttpResponseHandlerListener listener,
                                Context context) {
        super(listener, context);
        // Replaces whatever handler the superclass set; 70 is passed through as the handler's
        // first argument.
        super.handler = new AppConfigResponseHandler(70, listener);

    }

    public void startGetAppConfig(AppConfigRequest appConfigRequest) {
        HttpEntity entity = appConfigRequest.toEntity();
        // The body comes from the request's own toEntity, and the URL is QiWei.BaseUrl joined with
        // QiWei.AppConfigUrl.
        doStartHttpPost(super.context, QiWei.BaseUrl + QiWei.AppConfigUrl, true, entity);
    }
}
