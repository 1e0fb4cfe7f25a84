/*
 * Requests panel data counts with an HTTP POST. The constructor binds a
 * GetPanelDataCountResponseHandler to the given listener. startGetPanelDataCount turns the request
 * model into an entity and posts it to BaseUrl plus GetPanelDataCountUrl, and that handler deals
 * with the reply.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.GetPanelDataCountResponseHandler;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.models.GetPanelDataCountRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class GetPanelDataCountHttpRequest extends QiWeiHttpRequest{

	public GetPanelDataCountHttpRequest(
			HttpResponseHandlerListener listener, Context context) {
		super(listener, context);
		this.handler = new GetPanelDataCountResponseHandler(80, listener);
	}

	public void startGetPanelDataCount(GetPanelDataCountRequest request) {
		HttpEntity entity = request.toEntity();
		doStartHttpPost(context, QiWei.BaseUrl + QiWei.GetPanelDataCountUrl,
				true, entity);

	}

}
