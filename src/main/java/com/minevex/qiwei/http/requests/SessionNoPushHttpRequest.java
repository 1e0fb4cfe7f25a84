/*
 * Sends a session no-push setting. The constructor binds a SessionNoPushResponseHandler to the
 * listener. startSetNoPush posts the request's entity as encrypted JSON to the base URL plus
 * NoSessionPushUrl.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.handlers.SessionNoPushResponseHandler;
import com.minevex.qiwei.http.models.SessionNoPushRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class SessionNoPushHttpRequest extends QiWeiHttpRequest{
	public SessionNoPushHttpRequest(HttpResponseHandlerListener listener, Context context) {
		super(listener, context);
		this.handler = new SessionNoPushResponseHandler(30, listener);
	}
	
	public void startSetNoPush(SessionNoPushRequest request){
		HttpEntity entity = request.toEntity();
		doStartHttpPost(context, QiWei.BaseUrl + QiWei.NoSessionPushUrl, true, entity);
	}
}
