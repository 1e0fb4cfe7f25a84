/*
 * Posts an AddOrderRequest as a JSON body to QiWei.BaseUrl plus QiWei.AddOrderUrl. The reply goes
 * to an AddOrderResponseHandler that the constructor wraps around the caller's listener.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.AddOrderResponseHandler;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.models.AddOrderRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class AddOrderHttpReqeust extends QiWeiHttpRequest {
    public AddOrderHttpReqeust(HttpResponseHandlerListener listener, Context context) {
        super(listener, context);
        // Assigned after super returns, so the handler is in place before any call to
        // startAddOrder.
        handler = new AddOrderResponseHandler(51, listener);
    }

    public void startAddOrder(AddOrderRequest order) {
        HttpEntity entity = order.toEntity();
        doStartHttpPost(context, QiWei.BaseUrl + QiWei.AddOrderUrl, true, entity);
    }
}
