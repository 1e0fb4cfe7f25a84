/*
 * Sends a workflow print request. The constructor binds a WorkFlowPrintResponseHandler to the
 * listener, and startPrint posts the request's entity as encrypted JSON.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.handlers.WorkFlowPrintResponseHandler;
import com.minevex.qiwei.http.models.WorkFlowPrintRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class WorkFlowPrintHttpRequest extends QiWeiHttpRequest {
	public WorkFlowPrintHttpRequest(HttpResponseHandlerListener listener, Context context) {
		super(listener, context);
		this.handler = new WorkFlowPrintResponseHandler(29, listener);
	}
	
	public void startPrint(WorkFlowPrintRequest request, String url){
		HttpEntity entity = request.toEntity();
		// The caller supplies the complete URL; BaseUrl is not prepended.
		doStartHttpPost(context, url, true, entity);
	}
}
