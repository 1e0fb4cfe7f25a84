/*
 * Posts a CustomerAuditRequest to CustomerAuditUrl under QiWei.BaseUrl, and routes the reply to a
 * CustomerAuditResponseHandler built in the constructor.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.CustomerAuditResponseHandler;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.models.CustomerAuditRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class CustomerAuditHttpRequest extends  QiWeiHttpRequest{
    public CustomerAuditHttpRequest(HttpResponseHandlerListener listener, Context context,CustomerAuditRequest customerAuditRequest) {
        super(listener, context);
        // Sets the inherited handler field. The handler also keeps the request passed to the
        // constructor, along with the integer 37 and the listener.
        handler = new CustomerAuditResponseHandler(
                37,
                listener,customerAuditRequest);
    }

    public void startCustomerAudit(CustomerAuditRequest request){
        // The posted body comes from this argument, not from the request the handler holds. A null
        // argument throws NullPointerException here.
        HttpEntity entity = request.toEntity();
        doStartHttpPost(context, QiWei.BaseUrl+QiWei.CustomerAuditUrl, true, entity);
    }
}
