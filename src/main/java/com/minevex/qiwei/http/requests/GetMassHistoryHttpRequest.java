/*
 * Posts a GetMassSendHistoryRequest to MassHistoryUrl under QiWei.BaseUrl, and hands the reply to
 * a GetMassHistoryResponseHandler built in the constructor.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.GetMassHistoryResponseHandler;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.models.GetMassSendHistoryRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class GetMassHistoryHttpRequest extends QiWeiHttpRequest {
    public GetMassHistoryHttpRequest(HttpResponseHandlerListener listener,
                                         Context context) {
        super(listener, context);

        // Sets the inherited handler field. The handler receives the integer 74 and the listener.
        handler = new GetMassHistoryResponseHandler(74,
                listener);
    }

    public void startGetMassHistory(GetMassSendHistoryRequest request) {
        // A null request throws NullPointerException here, so no post is started.
        HttpEntity entity = request.toEntity();
        doStartHttpPost(context, QiWei.BaseUrl +QiWei.MassHistoryUrl, true, entity);
    }
}
