/*
 * Uploads contacts for import: a constructor-installed ImportContactResponseHandler takes the
 * result for the listener, and startImportContact posts the request's entity.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.handlers.ImportContactResponseHandler;
import com.minevex.qiwei.http.models.ImportContactRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class ImportContactHttpRequest extends QiWeiHttpRequest{

	public ImportContactHttpRequest(HttpResponseHandlerListener listener,
			Context context) {
		super(listener, context);
		this.handler=new ImportContactResponseHandler(85, listener);

	}

	public void startImportContact(ImportContactRequest request) {
		HttpEntity entiity=request.toEntity();
		// The endpoint is the literal "importStaffs" after BaseUrl rather than a QiWei constant,
		// so editing the URL constants does not change it.
		doStartHttpPost(context, QiWei.BaseUrl + "importStaffs", true, entiity);
		
	}

}
