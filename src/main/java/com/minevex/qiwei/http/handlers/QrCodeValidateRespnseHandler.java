/*
 * Parses the rebuilt envelope straight into an HttpResponse and returns it, with no side effects.
 */
package com.minevex.qiwei.http.handlers;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.http.models.HttpResponse;
import com.google.gson.Gson;

public class QrCodeValidateRespnseHandler extends QiWeiHttpResponseHandler {

	public QrCodeValidateRespnseHandler(int httpType,
			HttpResponseHandlerListener listener) {
		super(httpType, listener);
	}

	@Override
	protected HttpResponse doExecute(String responseContent) {
		Gson gson= ProviderFactory.getGson();
		return gson.fromJson(responseContent, HttpResponse.class);
	}
}
