/*
 * Sends a sign-set call. The constructor binds a SignSetResponseHandler to the listener.
 * startSignSet posts the request's entity as encrypted JSON to the base URL plus SignSetUrl.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.handlers.SignSetResponseHandler;
import com.minevex.qiwei.http.models.SignSetRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class SignSetHttpRequst extends QiWeiHttpRequest{
	public SignSetHttpRequst(HttpResponseHandlerListener listener, Context context) {
		super(listener, context);
		this.handler = new SignSetResponseHandler(12, listener);
	}
	public void startSignSet(SignSetRequest request){
		HttpEntity entity = request.toEntity();
		doStartHttpPost(context, QiWei.BaseUrl + QiWei.SignSetUrl, true, entity);
	}
}
