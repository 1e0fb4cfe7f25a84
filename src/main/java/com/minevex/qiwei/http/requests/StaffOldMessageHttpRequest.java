/*
 * Fetches staff message history. The constructor gives a StaffOldMessageResponseHandler both the
 * listener and a request object. startGetStaffOldMessage then posts the entity of the request it
 * is handed, as encrypted JSON.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.handlers.StaffOldMessageResponseHandler;

import cz.msebera.android.httpclient.HttpEntity;

public class StaffOldMessageHttpRequest extends QiWeiHttpRequest {
	
	public StaffOldMessageHttpRequest(HttpResponseHandlerListener listener, Context context, StaffOldMessageRequest request) {
		super(listener, context);
		this.handler = new StaffOldMessageResponseHandler(75, listener, request);
	}
	
	/**
	 * The request passed here is serialized independently of the one given to the handler at
	 * construction.
	 */
	public void startGetStaffOldMessage(StaffOldMessageRequest request){
		HttpEntity entity = request.toEntity();
		doStartHttpPost(context, QiWei.BaseUrl + QiWei.StaffOldMessageHistoryUrl, true, entity);
	}
}
