/*
 * Sends a work-log save. The constructor binds a SavePanelDataResponseHandler to the listener.
 * startSaveWorkLog posts the request's entity as encrypted JSON to the base URL plus
 * SavePanelDataUrl.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.handlers.SavePanelDataResponseHandler;
import com.minevex.qiwei.http.models.SaveWorkLogRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class SaveWorkLogHttpRequest extends QiWeiHttpRequest {

	public SaveWorkLogHttpRequest(HttpResponseHandlerListener listener, Context context) {
		super(listener, context);
		this.handler = new SavePanelDataResponseHandler(78, listener);
	}

	public void startSaveWorkLog(SaveWorkLogRequest request){
		HttpEntity entity = request.toEntity();
		doStartHttpPost(context, QiWei.BaseUrl + QiWei.SavePanelDataUrl, true, entity);
	}
}
