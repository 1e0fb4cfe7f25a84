/*
 * Parses the reply as a QiWeiResponse and returns only its code in an HttpResponse; any data in
 * the reply is dropped.
 */
package com.minevex.qiwei.http.handlers;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.models.QiWeiResponse;
import com.google.gson.Gson;

public class SessionNoPushResponseHandler extends QiWeiHttpResponseHandler {

	public SessionNoPushResponseHandler(int httpType,
			HttpResponseHandlerListener listener) {
		super(httpType, listener);
	}

	@Override
	protected HttpResponse doExecute(String responseContent) {
		Gson gson= ProviderFactory.getGson();
		QiWeiResponse resp = gson.fromJson(responseContent, QiWeiResponse.class);
		return new HttpResponse(resp.getCode());
		
	}

}
