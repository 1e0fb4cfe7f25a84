/*
 * Posts a CustomerMessageRequest to GetCustomerMessageUrl under QiWei.BaseUrl, and hands the reply
 * to a CustomerMessageResponseHandler set up in the constructor.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.CustomerMessageResponseHandler;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.models.CustomerMessageRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class CustomerMessageHttpRequest extends QiWeiHttpRequest {
    public CustomerMessageHttpRequest(HttpResponseHandlerListener listener,
                                      Context context,CustomerMessageRequest request) {
        super(listener, context);
        // Sets the inherited handler field. The handler is given the constructor's request as well
        // as the integer 67 and the listener.
        handler = new CustomerMessageResponseHandler(
                67,
                listener,request);
    }

    public void startGetCustomerMessage(CustomerMessageRequest request){
        // Only this argument's entity is sent. A null argument throws NullPointerException.
        HttpEntity entity = request.toEntity();
        doStartHttpPost(context, QiWei.BaseUrl+QiWei.GetCustomerMessageUrl, true, entity);
    }
}
