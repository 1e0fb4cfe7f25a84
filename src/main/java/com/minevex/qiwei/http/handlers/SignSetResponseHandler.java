/*
 * Records in RegProvider whether signing succeeded. Code 0 stores isSignSuccess as 1 and saves the
 * current user agent under last_user_agent, while every other code, 3 included, stores 0. The
 * response code is returned unchanged in all cases.
 */
package com.minevex.qiwei.http.handlers;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.models.QiWeiResponse;
import com.minevex.qiwei.utils.Tools;
import com.google.gson.Gson;

public class SignSetResponseHandler extends QiWeiHttpResponseHandler {

	public SignSetResponseHandler(int httpType, HttpResponseHandlerListener listener) {
		super(httpType, listener);
	}

	@Override
	protected HttpResponse doExecute(String responseContent) {
		Gson gson= ProviderFactory.getGson();
		QiWeiResponse resp = gson.fromJson(responseContent, QiWeiResponse.class);
		RegProvider regProvider = ProviderFactory.getRegProvider();
		HttpResponse res = null;
		if(resp.getCode() == 3){

			regProvider.setLong("isSignSuccess", 0L);
			res = new HttpResponse(resp.getCode());
		}else if(resp.getCode() == 0){

			regProvider.setLong("isSignSuccess", 1L);
			// The user agent is saved only on success.
			regProvider.setString("last_user_agent", Tools.getUserAgent());
			res = new HttpResponse(resp.getCode());
		}else{
			regProvider.setLong("isSignSuccess", 0L);
			res = new HttpResponse(resp.getCode());
		}
		return res;

	}

}
