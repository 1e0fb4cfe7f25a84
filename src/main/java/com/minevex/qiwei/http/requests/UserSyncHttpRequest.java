/*
 * Requests a user sync. The constructor binds a UserSyncResponseHandler to the listener.
 * startUserSync posts the sync request's entity as encrypted JSON to the base URL plus GetUserUrl.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.handlers.UserSyncResponseHandler;
import com.minevex.qiwei.http.models.QiWeiSyncRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class UserSyncHttpRequest extends QiWeiHttpRequest {
	public UserSyncHttpRequest(HttpResponseHandlerListener listener, Context context) {
		super(listener, context);
		this.handler = new UserSyncResponseHandler(3, listener);
	}
	
	public void startUserSync(QiWeiSyncRequest request){
		HttpEntity httpEntity = request.toEntity();
		doStartHttpPost(context, QiWei.BaseUrl + QiWei.GetUserUrl, true, httpEntity);
	}
	
}
