/*
 * Parses the reply into an HttpResponse. On code 0 with non-null data, it saves the data's
 * toString() under recommend_sms_content in RegProvider before returning the response.
 */
package com.minevex.qiwei.http.handlers;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.http.models.HttpResponse;
import com.google.gson.Gson;

/**
 * 推荐短信返回处理
 */
public class RecommendSMSResponseHandler extends QiWeiHttpResponseHandler {
	public RecommendSMSResponseHandler(int httpType, HttpResponseHandlerListener listener) {
		super(httpType, listener);
	}

	@Override
	protected HttpResponse doExecute(String responseContent) {
		Gson gson= ProviderFactory.getGson();
		HttpResponse resp = gson.fromJson(responseContent, HttpResponse.class);
		// The 0l literal is a long zero. Any other code returns the response without saving.
		if(resp.getCode() == 0l){
			RegProvider preProvider = ProviderFactory.getRegProvider();
			Object object = resp.getResponseData();
			if(object != null){
				preProvider.setString("recommend_sms_content", object.toString());
			}
		}
		return resp;
	}
}
