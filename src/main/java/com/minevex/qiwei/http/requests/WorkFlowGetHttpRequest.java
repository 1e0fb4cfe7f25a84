/*
 * Fetches a workflow. The constructor binds a WorkFlowGetHandler built from the listener and a
 * RegProvider. getWorkFlow posts the request's entity as encrypted JSON to GetWorkFlowUrl.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.handlers.WorkFlowGetHandler;
import com.minevex.qiwei.http.models.WorkFlowGetRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class WorkFlowGetHttpRequest extends QiWeiHttpRequest{
	
	public WorkFlowGetHttpRequest(HttpResponseHandlerListener listener,WorkFlowGetRequest workFlowGetRequest,
			Context context, RegProvider regProvider) {
		super(listener, context);
		this.handler = new WorkFlowGetHandler(10, listener, regProvider);
	}
	
	/**
	 * Same path and body handling as StatisticsWorkFlowGetHttpRequest.getWorkFlow; only the
	 * handler class differs.
	 */
	public void getWorkFlow(WorkFlowGetRequest request){
		HttpEntity entity = request.toEntity();
		doStartHttpPost(context, QiWei.BaseUrl + QiWei.GetWorkFlowUrl, true, entity);
	}
}
