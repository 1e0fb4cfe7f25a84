/*
 * Posts a version check whose reply goes to CheckVersionHandler, which receives the listener, the
 * RegProvider and the Context.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.http.handlers.CheckVersionHandler;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.models.CheckVersionRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class CheckVersionHttpRequest extends QiWeiHttpRequest {

	private RegProvider regProvider;

	public CheckVersionHttpRequest(HttpResponseHandlerListener listener,
			CheckVersionRequest checkVersionRequest, Context context, RegProvider regProvider){
		super(listener, context);
		this.regProvider = regProvider;
		// Unlike most handlers built in these classes, this one also gets the RegProvider and the
		// Context, passed on as given.
		super.handler = new CheckVersionHandler(13, listener, regProvider,
				context);
	}

	public void startCheckVersion(CheckVersionRequest checkVersionRequest) {
		HttpEntity entity = checkVersionRequest.toEntity();
		// Posts the JSON from the request passed to this method, not the constructor's, to
		// QiWei.BaseUrl plus QiWei.CheckVersionUrl.
		doStartHttpPost(super.context, QiWei.BaseUrl + QiWei.CheckVersionUrl,
				true, entity);
	}
}
