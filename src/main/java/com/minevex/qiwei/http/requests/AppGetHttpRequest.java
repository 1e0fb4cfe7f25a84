/*
 * Fetches app information by posting an AppGetRequest as JSON to QiWei.BaseUrl plus
 * QiWei.PublicationUrl. The constructor keeps the given RegProvider and passes it, with the
 * listener, to the AppGetHandler that receives the reply.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.http.handlers.AppGetHandler;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.models.AppGetRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class AppGetHttpRequest extends QiWeiHttpRequest {
    private RegProvider regProvider;

    public AppGetHttpRequest(HttpResponseHandlerListener listener, AppGetRequest request,
                             Context context, RegProvider provider) {
        super(listener, context);
        regProvider = provider;

        // The handler is given the provider at construction, so each request instance is tied to
        // one RegProvider.
        handler = new AppGetHandler(14, listener, provider);
    }

    public void startGetAppInfo(AppGetRequest request) {
        HttpEntity entity = request.toEntity();
        // Only the request passed to this method is serialized into the body.
        doStartHttpPost(context, QiWei.BaseUrl + QiWei.PublicationUrl, true, entity);
    }
}
