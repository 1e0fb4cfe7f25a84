/*
 * Performs login authentication by POST. The request model is used twice: the constructor hands it
 * to LoginAuthMobileResponseHandler, and startLoginAuth serializes it as the body posted to
 * BaseUrl plus LoginAuthUrl.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.handlers.LoginAuthMobileResponseHandler;
import com.minevex.qiwei.http.models.LoginAuthRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class LoginAuthHttpRequest extends QiWeiHttpRequest {

	public LoginAuthHttpRequest(HttpResponseHandlerListener listener,
			Context context, LoginAuthRequest request) {
		super(listener, context);
		this.handler = new LoginAuthMobileResponseHandler(1, listener,request);
	}

	/**
	 * Callers normally pass the same request that was given to the constructor. Nothing checks
	 * that the two match, and the handler keeps the first one.
	 */
	public void startLoginAuth(LoginAuthRequest request) {
		HttpEntity entity = request.toEntity();
		doStartHttpPost(context, QiWei.BaseUrl + QiWei.LoginAuthUrl, true, entity);
	}
}
