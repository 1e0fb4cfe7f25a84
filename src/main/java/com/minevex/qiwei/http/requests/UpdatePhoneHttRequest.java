/*
 * Sends a phone-number update. The constructor gives an UpdatePhoneResponseHandler the listener
 * and a request. startUpdatePhone then posts the entity of the request it receives, as encrypted
 * JSON, to UpdatePhoneUrl.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.handlers.UpdatePhoneResponseHandler;
import com.minevex.qiwei.http.models.UpdatePhoneRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class UpdatePhoneHttRequest extends QiWeiHttpRequest {
	public UpdatePhoneHttRequest(HttpResponseHandlerListener listener, Context context, UpdatePhoneRequest request) {
		super(listener, context);
		this.handler = new UpdatePhoneResponseHandler(31, listener, request);
	}
	
	public void startUpdatePhone(UpdatePhoneRequest request){
		HttpEntity entity = request.toEntity();
		doStartHttpPost(context, QiWei.BaseUrl + QiWei.UpdatePhoneUrl, true, entity);
	}
}
