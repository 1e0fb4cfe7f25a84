/*
 * Posts a workflow search. The constructor sets the handler that reports the response to the
 * listener, and searchWorkFlow turns the search model into an HTTP entity and posts it to the base
 * URL plus the search path.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.handlers.WorkFlowStatisticsHandler;
import com.minevex.qiwei.http.models.WorkflowSearchRequest;

import cz.msebera.android.httpclient.HttpEntity;

/**
 *搜索工作流
 */
public class WorkFlowSearchHttpRequest extends QiWeiHttpRequest{

	public WorkFlowSearchHttpRequest(HttpResponseHandlerListener requestListener, Context context) {
		super(requestListener, context);
        // The handler is set here, before searchWorkFlow can post, so an instance must be
        // constructed before each search.
        handler = new WorkFlowStatisticsHandler(35, requestListener);
	}

    /**
     * 开始搜索工作流消息
     * @param workFlowSearchRequest
     */
    public void searchWorkFlow(WorkflowSearchRequest workFlowSearchRequest) {
        HttpEntity searchEntity = workFlowSearchRequest.toEntity();
        doStartHttpPost(context, QiWei.BaseUrl + QiWei.WorkFlowSearchUrl, true, searchEntity);
    }
}
