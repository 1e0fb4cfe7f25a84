/*
 * Posts a request for new circle items and passes the reply to CircleGetNewHandler, which is given
 * the listener and the Context.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.CircleGetNewHandler;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.models.CircleGetNewRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class CircleGetNewHttpRequest extends QiWeiHttpRequest {

	public CircleGetNewHttpRequest(HttpResponseHandlerListener listener,
			Context context) {
		super(listener, context);
		super.handler = new CircleGetNewHandler(15, listener,context);
	}
	
	public void startCircleGetNew(CircleGetNewRequest request){
		HttpEntity entity = request.toEntity();
		// Each call serialises the request given to it, and nothing here replaces the handler set
		// in the constructor between calls.
		doStartHttpPost(super.context, QiWei.BaseUrl + QiWei.CircleGetNewUrl, true, entity);
	}

}
