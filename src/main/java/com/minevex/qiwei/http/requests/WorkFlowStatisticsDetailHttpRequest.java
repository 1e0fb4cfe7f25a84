/*
 * Posts a workflow statistics detail request, built by the request's toEntity, to
 * WorkFlowDetailUrl. The reply is parsed by WorkFlowStatisticsDetailHandler under request type 33.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.handlers.WorkFlowStatisticsDetailHandler;
import com.minevex.qiwei.http.models.WorkFlowStatisticsDetailRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class WorkFlowStatisticsDetailHttpRequest extends QiWeiHttpRequest {
    
    public WorkFlowStatisticsDetailHttpRequest(HttpResponseHandlerListener listener, Context context) {
        super(listener, context);
        // The handler is set in the constructor so it is in place before statisticsWorkFlowDetail
        // starts the post.
        this.handler = new WorkFlowStatisticsDetailHandler(33, listener);
    }
    
    public void statisticsWorkFlowDetail(WorkFlowStatisticsDetailRequest request)
    {
        HttpEntity entity = request.toEntity();
        doStartHttpPost(context, QiWei.BaseUrl + QiWei.WorkFlowDetailUrl, true, entity);
    }
    
}
