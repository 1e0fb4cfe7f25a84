/*
 * Posts a sign-info request: the constructor wires a GetSignInfoReponseHandler to the listener,
 * and startGetSignInfo builds the body from the request model.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.GetSignInfoReponseHandler;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.models.GetSignInfoRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class GetSignInfoHttpRequest extends QiWeiHttpRequest{

	public GetSignInfoHttpRequest(HttpResponseHandlerListener listener,
			Context context) {
		super(listener, context);
		this.handler=new GetSignInfoReponseHandler(91, listener);
	}

	public void startGetSignInfo(GetSignInfoRequest request) {
		HttpEntity entity=request.toEntity();
		// The path is the literal "sign" appended to BaseUrl rather than a QiWei URL constant, so
		// a server path change must be made here.
		doStartHttpPost(context, QiWei.BaseUrl+"sign", true, entity);
	}

}
