/*
 * Requests a statistics workflow list. The constructor binds a StatisticWorkflowListHandler to the
 * listener. statisticsWorkflowList posts the request's entity as encrypted JSON to the shared
 * WorkFlowStatisticsModuleUrl endpoint.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.handlers.StatisticWorkflowListHandler;
import com.minevex.qiwei.http.models.StatisticWorkflowListRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class StatisticWorkflowListHttpRequest extends QiWeiHttpRequest {
	
	public StatisticWorkflowListHttpRequest(HttpResponseHandlerListener listener, Context context) {
		super(listener, context);
		this.handler = new StatisticWorkflowListHandler(66, listener);
	}
	
	public void statisticsWorkflowList(StatisticWorkflowListRequest request){
		HttpEntity entity = request.toEntity();
		// Same endpoint as StaitisticResultHttpRequest. Responses are told apart only by the
		// handler attached here.
		doStartHttpPost(context, QiWei.BaseUrl + QiWei.WorkFlowStatisticsModuleUrl, true, entity);
	}
	
}
