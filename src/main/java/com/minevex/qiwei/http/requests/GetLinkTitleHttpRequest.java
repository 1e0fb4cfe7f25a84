/*
 * Sends a link-title lookup as an HTTP POST. The constructor installs a
 * GetLinkTitleResponseHandler for the listener in the inherited handler field. startGetLinkTitle
 * serializes the request model and posts it to BaseUrl plus GetLinkTitleUrl.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.GetLinkTitleResponseHandler;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.models.GetLinkTitleRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class GetLinkTitleHttpRequest extends QiWeiHttpRequest{

	public GetLinkTitleHttpRequest(HttpResponseHandlerListener listener, Context context) {
		super(listener, context);
		this.handler = new GetLinkTitleResponseHandler(28, listener);
	}
	public void startGetLinkTitle(GetLinkTitleRequest request) {
		// The request model's own toEntity decides how the body is encoded.
		HttpEntity entity = request.toEntity();
		doStartHttpPost(context, QiWei.BaseUrl
				+ QiWei.GetLinkTitleUrl, true, entity);
	}
}
