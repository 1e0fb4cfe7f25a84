/*
 * Delegates the whole reply to the base class doExecute and returns its result unchanged.
 */
package com.minevex.qiwei.http.handlers;

import com.minevex.qiwei.http.models.HttpResponse;

public class FileUploadResponseHandler extends QiWeiHttpResponseHandler {

	public FileUploadResponseHandler(int type, HttpResponseHandlerListener listener) {
		super(type, listener);
	}

	@Override
	protected HttpResponse doExecute(String content) {
		return super.doExecute(content);
	}

}
