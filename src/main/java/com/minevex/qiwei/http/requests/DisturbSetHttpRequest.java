/*
 * Posts a disturb-setting request to QiWei.BaseUrl plus QiWei.DisturbSettingUrl and passes the
 * reply to DisturbSetResposneHandler, built with the listener.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.DisturbSetResposneHandler;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.models.DisturbSetRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class DisturbSetHttpRequest extends QiWeiHttpRequest {

	public DisturbSetHttpRequest(HttpResponseHandlerListener listener,
			Context context) {
		super(listener, context);
		// Built once in the constructor, and nothing here replaces it, so every startDisturbSet
		// call on this object uses it.
		super.handler = new DisturbSetResposneHandler(27, listener);
	}

	public void startDisturbSet(DisturbSetRequest request){
		HttpEntity entity = request.toEntity();
		doStartHttpPost(super.context, QiWei.BaseUrl + QiWei.DisturbSettingUrl,
				true, entity);
	}
	
}
