/*
 * Sends user-info changes. The constructor binds a UserSetInfoResponseHandler built from the
 * listener and a RegProvider. startUserInfoSet logs at info level, then posts the request's entity
 * as encrypted JSON to the base URL plus UserSetUrl.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;
import android.util.Log;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.handlers.UserSetInfoResponseHandler;
import com.minevex.qiwei.http.models.UserInfoSetRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class UserSetInfoHttpRequest extends QiWeiHttpRequest {

	public UserSetInfoHttpRequest(HttpResponseHandlerListener listener,
			Context context, RegProvider regProvider) {
		super(listener, context);
		this.handler = new UserSetInfoResponseHandler(
				4, listener, regProvider);
	}

	/**
	 * The log line is written before the entity is built, so it appears even when the post later
	 * stops for lack of network.
	 */
	public void startUserInfoSet(UserInfoSetRequest request) {
		Log.i("UserSetInfoHttpRequest", "start user info set");
		HttpEntity entity = request.toEntity();
		doStartHttpPost(context, QiWei.BaseUrl + QiWei.UserSetUrl, true,
				entity);
	}
}
