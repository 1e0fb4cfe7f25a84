/*
 * Requests the list of statistics modules. The constructor binds a StatisticModuleHandler to the
 * listener. statisticsModules posts the request's entity as encrypted JSON to
 * WorkFlowStatisticsModuleUrl.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.handlers.StatisticModuleHandler;
import com.minevex.qiwei.http.models.StatisticModuleRequst;

import cz.msebera.android.httpclient.HttpEntity;

public class WorkFlowStaticModulesHttpRequest extends QiWeiHttpRequest {
	
	public WorkFlowStaticModulesHttpRequest(HttpResponseHandlerListener listener, Context context) {
		super(listener, context);
		this.handler = new StatisticModuleHandler(32, listener);
	}
	
	public void statisticsModules(StatisticModuleRequst request){
		HttpEntity entity = request.toEntity();
		// This endpoint is shared with the results and workflow-list requests; the attached
		// handler decides how the response is read.
		doStartHttpPost(context, QiWei.BaseUrl + QiWei.WorkFlowStatisticsModuleUrl, true, entity);
	}
	
}
