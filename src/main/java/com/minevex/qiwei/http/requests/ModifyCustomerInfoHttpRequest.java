/*
 * Posts a ModifyCustomerInfoRequest to ModifyCustomerInfoUrl under QiWei.BaseUrl, with the reply
 * going to a ModifyCustomerInfoResponseHandler built in the constructor.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.handlers.ModifyCustomerInfoResponseHandler;
import com.minevex.qiwei.http.models.ModifyCustomerInfoRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class ModifyCustomerInfoHttpRequest extends QiWeiHttpRequest {
    public ModifyCustomerInfoHttpRequest(HttpResponseHandlerListener listener, Context context) {
        super(listener, context);
        // Sets the inherited handler field, passing the integer 58 and the listener.
        handler = new ModifyCustomerInfoResponseHandler(58, listener);
    }

    public void startModifyCustomerInfo(ModifyCustomerInfoRequest request){
        // A null request throws NullPointerException here.
        HttpEntity entity = request.toEntity();
        doStartHttpPost(context, QiWei.BaseUrl + QiWei.ModifyCustomerInfoUrl, true, entity);
    }
}
