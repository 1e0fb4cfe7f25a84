/*
 * Requests statistic results. The constructor binds a StatisticResultHandler to the listener.
 * statisticsResults posts the request's entity as encrypted JSON to the base URL plus
 * WorkFlowStatisticsModuleUrl.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.handlers.StatisticResultHandler;
import com.minevex.qiwei.http.models.StatisticResultRequst;

import cz.msebera.android.httpclient.HttpEntity;

public class StaitisticResultHttpRequest extends QiWeiHttpRequest {
	
	public StaitisticResultHttpRequest(HttpResponseHandlerListener listener, Context context) {
		super(listener, context);
		this.handler = new StatisticResultHandler(65, listener);
	}
	
	public void statisticsResults(StatisticResultRequst request){
		HttpEntity entity = request.toEntity();
		// This URL is also used by the statistics module and workflow list requests. Only the
		// handler and the request model differ.
		doStartHttpPost(context, QiWei.BaseUrl + QiWei.WorkFlowStatisticsModuleUrl, true, entity);
	}
	
}
