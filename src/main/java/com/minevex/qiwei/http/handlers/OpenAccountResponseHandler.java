/*
 * Parses the open-account reply. When it carries data, the handler saves the token, corp id, root
 * group id and the current time as the login timestamp in RegProvider, then returns the response
 * code. With no data it returns -1.
 */
package com.minevex.qiwei.http.handlers;

import android.util.Log;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.models.OpenAccountResponse;

public class OpenAccountResponseHandler extends QiWeiHttpResponseHandler{

	public OpenAccountResponseHandler(int httpType, HttpResponseHandlerListener listener) {
		super(httpType, listener);
	}

	@Override
	protected HttpResponse doExecute(String responseContent) {
		super.doExecute(responseContent);
		Log.d("LoginVerifyCodeResponseHandler", responseContent);
		OpenAccountResponse response = ProviderFactory.getGson().fromJson(
				responseContent, OpenAccountResponse.class);
		HttpResponse res = null;
		// data is null when the envelope had no data field; the base class leaves data out when it
		// is empty.
		OpenAccountResponse.OpenAccountData data = response.getData();
		if (data != null) {
			String token = data.getToken();
			RegProvider regProvider = ProviderFactory.getRegProvider();
			regProvider.setString("token", token);
			regProvider.setString("openAccountCorpId", data.getCorpId());
			regProvider.setString("openAccountRootGroupId", data.getGroupId());
			regProvider.setLong("loginTimeStamp", System.currentTimeMillis());
			res = new HttpResponse(response.getCode());
		}else{
			// In this case -1 is returned in place of the server's code.
			res = new HttpResponse(-1L);
		}
		return res;
	}
}
