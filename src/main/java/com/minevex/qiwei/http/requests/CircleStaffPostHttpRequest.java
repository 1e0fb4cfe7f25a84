/*
 * Fetches staff posts by posting the request given to the constructor as JSON to QiWei.BaseUrl
 * plus QiWei.CircleStaffPost. The same request object is stored here and given to the response
 * handler.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.CircleStaffPostResponseHandler;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.models.CircleStaffPostRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class CircleStaffPostHttpRequest extends QiWeiHttpRequest {

    private CircleStaffPostRequest request;

    public CircleStaffPostHttpRequest(HttpResponseHandlerListener listener, Context context, CircleStaffPostRequest request) {
        super(listener, context);
        this.request = request;
        handler = new CircleStaffPostResponseHandler(84, listener, request);
    }

    public void startGetStaffPosts() {
        // toEntity runs on every call, so changes to the stored request between calls are included
        // in the next post.
        HttpEntity entity = request.toEntity();
        doStartHttpPost(context, QiWei.BaseUrl + QiWei.CircleStaffPost, true, entity);
    }
}
