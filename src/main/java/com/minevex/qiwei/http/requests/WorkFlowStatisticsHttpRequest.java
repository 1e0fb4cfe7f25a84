/*
 * Posts a workflow statistics request, built by the request's toEntity, to WorkFlowStatisticsUrl.
 * The reply is parsed by WorkFlowStatisticsHandler under request type 32.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.handlers.WorkFlowStatisticsHandler;
import com.minevex.qiwei.http.models.WorkFlowStatisticsRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class WorkFlowStatisticsHttpRequest extends QiWeiHttpRequest {
    
    public WorkFlowStatisticsHttpRequest(HttpResponseHandlerListener listener, Context context) {
        super(listener, context);
        // The handler is set in the constructor so it is in place before statisticsWorkFlow starts
        // the post.
        this.handler = new WorkFlowStatisticsHandler(32, listener);
    }
    
    public void statisticsWorkFlow(WorkFlowStatisticsRequest request)
    {
        HttpEntity entity = request.toEntity();
        doStartHttpPost(context, QiWei.BaseUrl + QiWei.WorkFlowStatisticsUrl, true, entity);
    }
}
