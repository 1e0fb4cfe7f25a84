/*
 * Syncs circle messages by posting a CircleMessageSyncRequest as JSON to QiWei.BaseUrl plus
 * QiWei.CircleSyncUrl. The reply goes to a CircleMessageSyncHandler built around the listener.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.CircleMessageSyncHandler;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.models.CircleMessageSyncRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class CircleMessageSyncHttpRequest extends QiWeiHttpRequest {

    public CircleMessageSyncHttpRequest(HttpResponseHandlerListener listener, Context context) {
        super(listener, context);
        handler = new CircleMessageSyncHandler(17, listener);
    }

    public void startCircleGetNew(CircleMessageSyncRequest request) {
        // Serialized at call time, so the request's current field values are what the server
        // receives.
        HttpEntity entity = request.toEntity();
        doStartHttpPost(context, QiWei.BaseUrl + QiWei.CircleSyncUrl, true, entity);
    }

}
