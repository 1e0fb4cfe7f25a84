/*
 * Posts a workflow-observe request: the constructor installs a WorkflowObserveHandler bound to the
 * listener and the constructor's request, and startOperateObserve turns a request into an HTTP
 * entity and sends it to the base URL plus the observe path through the inherited post helper.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.handlers.WorkflowObserveHandler;
import com.minevex.qiwei.http.models.WorkflowObserveRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class WorkflowObserveHttpRequest extends QiWeiHttpRequest {
	public WorkflowObserveHttpRequest(HttpResponseHandlerListener listener,
			WorkflowObserveRequest forwardWorkflowRequest, Context context) {
		super(listener, context);
		handler = new WorkflowObserveHandler(76,
				forwardWorkflowRequest, listener);

	}
	public void startOperateObserve(WorkflowObserveRequest forwardWorkflowRequest){
		HttpEntity entity = forwardWorkflowRequest.toEntity();
		doStartHttpPost(context, QiWei.BaseUrl + QiWei.WorkFlowObserveUrl, true, entity);
	}

}
