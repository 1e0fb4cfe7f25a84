/*
 * Submits information. The constructor binds a SubmitInfoResponseHandler to the listener.
 * startSubmitInfo posts the request's entity as encrypted JSON to the base URL plus
 * GetSubmitInfoUrl.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.handlers.SubmitInfoResponseHandler;
import com.minevex.qiwei.http.models.SubmitInfoRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class SubmitInfoHttpRequest extends QiWeiHttpRequest {
	
	public SubmitInfoHttpRequest(HttpResponseHandlerListener listener, Context context) {
		super(listener, context);
		this.handler = new SubmitInfoResponseHandler(89, listener);
	}
	
	public void startSubmitInfo(SubmitInfoRequest submitInfoRequest){
		HttpEntity entity = submitInfoRequest.toEntity();
		doStartHttpPost(context, QiWei.BaseUrl + QiWei.GetSubmitInfoUrl, true, entity);
	}
	
}
