/*
 * Posts a CompanyReportRequest as JSON to QiWei.BaseUrl plus QiWei.SendReportUrl. The reply goes
 * to a CompanyReportHandler that the constructor builds around the listener.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.CompanyReportHandler;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.models.CompanyReportRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class CompanyReportHttpRequest extends QiWeiHttpRequest {
    public CompanyReportHttpRequest(HttpResponseHandlerListener listener, CompanyReportRequest request, Context context) {
        super(listener, context);
        // Here the request comes before the listener, unlike the other handlers, which take the
        // listener second.
        handler = new CompanyReportHandler(61, request, listener);
    }

    public void startCreateReport(CompanyReportRequest reqeust) {
        HttpEntity entity = reqeust.toEntity();
        // The body comes from the method's argument, not from the request given to the
        // constructor.
        doStartHttpPost(context, QiWei.BaseUrl + QiWei.SendReportUrl, true, entity);
    }
}
