/*
 * Posts a GetManagerSendHistroyRequest to GetManagerSendHistoryUrl under QiWei.BaseUrl, with the
 * reply going to a GetManagerSendHistoryResponseHandler made in the constructor.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.GetManagerSendHistoryResponseHandler;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.models.GetManagerSendHistroyRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class GetManagerSendHistoryHttpRequest extends QiWeiHttpRequest {
    public GetManagerSendHistoryHttpRequest(HttpResponseHandlerListener listener,
                                            Context context) {
        super(listener, context);

        // Sets the inherited handler field. The handler receives the integer 63 and the listener.
        handler = new GetManagerSendHistoryResponseHandler(
                63, listener);
    }

    public void startGetManagerSendHistory(GetManagerSendHistroyRequest request) {
        // Only this argument's entity is sent. A null argument throws NullPointerException before
        // the post.
        HttpEntity entity = request.toEntity();
        doStartHttpPost(context, QiWei.BaseUrl + QiWei.GetManagerSendHistoryUrl, true, entity);
    }
}
