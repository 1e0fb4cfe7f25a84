/*
 * Opens an account by POST. startOpenAccount copies the request's timestamp and key onto the
 * OpenAccountResponseHandler before posting, so the handler already holds them when the response
 * arrives. The body comes from the request's toEntity, and the URL is BaseUrl plus
 * OpenAccountSendSmsUrl.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.handlers.OpenAccountResponseHandler;
import com.minevex.qiwei.http.models.OpenAccountRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class OpenAccountHttpRequest extends QiWeiHttpRequest{

	public OpenAccountHttpRequest(HttpResponseHandlerListener listener, Context context) {
		super(listener, context);
		this.handler = new OpenAccountResponseHandler(43, listener);
	}

	public void startOpenAccount(OpenAccountRequest request){
		HttpEntity entity=request.toEntity();
		// These setters must run before doStartHttpPost so that the values are in place for the
		// response.
		handler.setTimestamp(request.timestamp);
		handler.setKey(request.key);
		doStartHttpPost(context, QiWei.BaseUrl + QiWei.OpenAccountSendSmsUrl, true, entity);
	}
}
