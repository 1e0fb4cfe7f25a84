/*
 * Sends a new circle post, keeping the request so that the same object both feeds
 * CircleSendResponseHandler and becomes the posted body.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.CircleSendResponseHandler;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.models.CircleSendRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class CircleSendHttpRequest extends QiWeiHttpRequest {

	private CircleSendRequest sendRequest;

	public CircleSendHttpRequest(HttpResponseHandlerListener listener,Context context,CircleSendRequest request) {
		super(listener,context);
		super.handler = new CircleSendResponseHandler(18, listener,request);
		sendRequest = request;
	}

	/**
	 * Takes no argument and serialises the request stored by the constructor, so changes made to
	 * that object before this call are sent.
	 */
	public void startCircleSend(){
		HttpEntity entity = sendRequest.toEntity();
		doStartHttpPost(super.context, QiWei.BaseUrl + QiWei.CircleSendUrl, true, entity);
	}

}
