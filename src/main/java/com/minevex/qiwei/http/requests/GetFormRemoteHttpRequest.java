/*
 * Posts a form request to a URL chosen by the caller and hands the reply to
 * GetFormRemoteResponseHandler.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.http.handlers.GetFormRemoteResponseHandler;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.models.GetFormRemoteRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class GetFormRemoteHttpRequest extends QiWeiHttpRequest {

    public GetFormRemoteHttpRequest(HttpResponseHandlerListener listener,
                                    Context context) {
        super(listener, context);
        super.handler = new GetFormRemoteResponseHandler(88, listener);

    }

    public void startGetFormRemote(GetFormRemoteRequest getFormRemoteRequest, String api_url) {
        HttpEntity entity = getFormRemoteRequest.toEntity();
        // Unlike the other requests, api_url is used whole, without QiWei.BaseUrl in front, so it
        // must be a complete address.
        doStartHttpPost(super.context, api_url, true, entity);
    }
}
