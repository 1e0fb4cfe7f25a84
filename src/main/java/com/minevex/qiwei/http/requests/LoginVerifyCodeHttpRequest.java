/*
 * Requests a login verification code over POST. The constructor gets a RegProvider from
 * ProviderFactory for the given context and passes it, with the listener, to
 * LoginVerifyCodeResponseHandler. startLoginVerifyCode then posts the request entity to BaseUrl
 * plus LoginVerifyCodeUrl.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.handlers.LoginVerifyCodeResponseHandler;
import com.minevex.qiwei.http.models.LoginVerifyCodeRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class LoginVerifyCodeHttpRequest extends QiWeiHttpRequest {

	public LoginVerifyCodeHttpRequest(HttpResponseHandlerListener listener,
			Context context) {
		super(listener, context);
		// The provider is looked up once, at construction, so the handler keeps the one obtained
		// here for the life of this instance.
		RegProvider regProvider=ProviderFactory.getRegProvider(context);

		this.handler = new LoginVerifyCodeResponseHandler(
				2, listener,regProvider);
	}

	public void startLoginVerifyCode(LoginVerifyCodeRequest request) {
		HttpEntity entity = request.toEntity();
		doStartHttpPost(context, QiWei.BaseUrl + QiWei.LoginVerifyCodeUrl,
				true, entity);
	}
}
