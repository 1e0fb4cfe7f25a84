/*
 * Posts a SendPostRequest to SendPostUrl under QiWei.BaseUrl, and routes the reply to a
 * SendPostResponseHandler built in the constructor.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.handlers.SendPostResponseHandler;
import com.minevex.qiwei.http.models.SendPostRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class SendPostHttpRequest extends QiWeiHttpRequest {
    public SendPostHttpRequest(HttpResponseHandlerListener listener, Context context) {
        super(listener, context);
        // Sets the inherited handler field with one built from 25 and the listener.
        handler = new SendPostResponseHandler(
                25, listener);
    }

    public void startSendPost(SendPostRequest request) {
        // A null request throws NullPointerException before the post.
        HttpEntity entity = request.toEntity();
        doStartHttpPost(context, QiWei.BaseUrl + QiWei.SendPostUrl, true, entity);
    }
}
