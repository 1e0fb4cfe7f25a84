/*
 * Converts a panel data count reply into a response: on code 0 the data object itself is returned,
 * otherwise only the code. The base doExecute is not called, and a parse failure is not caught.
 */
package com.minevex.qiwei.http.handlers;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.http.models.GetPanelDataCountResponse;
import com.minevex.qiwei.http.models.HttpResponse;
import com.google.gson.Gson;

public class GetPanelDataCountResponseHandler extends QiWeiHttpResponseHandler {
	public GetPanelDataCountResponseHandler(int type,
			HttpResponseHandlerListener listener) {
		super(type, listener);
	}

	@Override
	protected HttpResponse doExecute(String content) {
		Gson gson = ProviderFactory.getGson();
		GetPanelDataCountResponse result = gson.fromJson(content, GetPanelDataCountResponse.class);
		
		if (result.getCode() == 0) {
			return new HttpResponse(result.getData());
		} else {
			return new HttpResponse(result.getCode());
		}
	}
}
