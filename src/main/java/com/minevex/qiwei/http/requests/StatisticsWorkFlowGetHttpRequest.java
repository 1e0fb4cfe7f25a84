/*
 * Fetches a workflow for statistics views. The constructor binds a StaticsWorkFlowGetHandler built
 * from the listener and a RegProvider. getWorkFlow posts the request's entity as encrypted JSON to
 * GetWorkFlowUrl, the same path WorkFlowGetHttpRequest uses.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.handlers.StaticsWorkFlowGetHandler;
import com.minevex.qiwei.http.models.WorkFlowGetRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class StatisticsWorkFlowGetHttpRequest extends QiWeiHttpRequest{
	
	public StatisticsWorkFlowGetHttpRequest(HttpResponseHandlerListener listener,WorkFlowGetRequest workFlowGetRequest,
			Context context, RegProvider regProvider) {
		super(listener, context);
		this.handler = new StaticsWorkFlowGetHandler(10, listener, regProvider);
	}
	
	/**
	 * The request serialized here is the one passed to this method.
	 */
	public void getWorkFlow(WorkFlowGetRequest request){
		HttpEntity entity = request.toEntity();
		doStartHttpPost(context, QiWei.BaseUrl + QiWei.GetWorkFlowUrl, true, entity);
	}
}
