/*
 * Parses the SMS-sending reply as a LoginAuthResponse and returns its code with the parsed data
 * attached as response data. Nothing is stored, whatever the code.
 */
package com.minevex.qiwei.http.handlers;

import android.util.Log;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.models.LoginAuthResponse;
import com.google.gson.Gson;

public class OpenAccountSendSmsResponseHandler extends QiWeiHttpResponseHandler{

	public OpenAccountSendSmsResponseHandler(int httpType, HttpResponseHandlerListener listener) {
		super(httpType, listener);
	}

	@Override
	protected HttpResponse doExecute(String responseContent) {
		super.doExecute(responseContent);
		Log.d("OpenAccountSendSmsResponseHandler", responseContent);
		Gson gson = ProviderFactory.getGson();
		LoginAuthResponse response = gson.fromJson(responseContent, LoginAuthResponse.class);
		// Data is attached whatever the code, so callers read the code before using it.
		HttpResponse res = new HttpResponse(response.getCode());
		res.setResponseData(response.getData());
		return res;
	}
}
