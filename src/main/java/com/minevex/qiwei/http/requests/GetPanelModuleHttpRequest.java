/*
 * Fetches panel modules with an HTTP POST. Construction attaches a GetPanelModuleResponseHandler
 * that wraps the listener. startGetPanelModule serializes the request through its toEntity and
 * posts it to BaseUrl joined with GetPanelModuleUrl, and keeps no other state between calls.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.GetPanelModuleResponseHandler;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.models.GetPanelModuleRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class GetPanelModuleHttpRequest extends QiWeiHttpRequest{

	public GetPanelModuleHttpRequest(HttpResponseHandlerListener listener,
			Context context) {
		super(listener, context);
		this.handler=new GetPanelModuleResponseHandler(90, listener);
	}

	public void startGetPanelModule(GetPanelModuleRequest request) {
		HttpEntity entity=request.toEntity();
		doStartHttpPost(context, QiWei.BaseUrl+QiWei.GetPanelModuleUrl, true, entity);
	}

}
