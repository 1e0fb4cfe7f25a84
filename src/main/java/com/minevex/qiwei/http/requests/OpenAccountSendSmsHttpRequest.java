/*
 * Posts an OpenAccountSendSmsRequest. The constructor installs an
 * OpenAccountSendSmsResponseHandler for the listener. startOpenAccountSendSms posts the request
 * entity to BaseUrl plus OpenAccountUrl and sets no extra state on the handler.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.handlers.OpenAccountSendSmsResponseHandler;
import com.minevex.qiwei.http.models.OpenAccountSendSmsRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class OpenAccountSendSmsHttpRequest extends QiWeiHttpRequest{

	public OpenAccountSendSmsHttpRequest(HttpResponseHandlerListener listener, Context context) {
		super(listener, context);
		this.handler = new OpenAccountSendSmsResponseHandler(44, listener);
	}

	public void startOpenAccountSendSms(OpenAccountSendSmsRequest request){
		HttpEntity entity=request.toEntity();
		doStartHttpPost(context, QiWei.BaseUrl + QiWei.OpenAccountUrl, true, entity);
	}
}
