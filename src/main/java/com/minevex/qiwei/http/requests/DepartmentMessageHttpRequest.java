/*
 * Posts a DepartmentMessageRequest to GetCorpGroupMessageUrl under QiWei.BaseUrl, and routes the
 * reply to a DepartmentMessageResponseHandler built in the constructor.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.DepartmentMessageResponseHandler;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.models.DepartmentMessageRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class DepartmentMessageHttpRequest extends QiWeiHttpRequest {
    public DepartmentMessageHttpRequest(HttpResponseHandlerListener listener, Context context) {
        super(listener, context);

        // Unlike the two customer requests, this handler gets no request object, only the integer
        // 68 and the listener.
        handler = new DepartmentMessageResponseHandler(
                68, listener);
    }

    public void startGetCorpGroupMessage(DepartmentMessageRequest request) {
        // A null request throws NullPointerException here, before anything is posted.
        HttpEntity entity = request.toEntity();
        doStartHttpPost(context, QiWei.BaseUrl + QiWei.GetCorpGroupMessageUrl,
                true, entity);
    }
}
