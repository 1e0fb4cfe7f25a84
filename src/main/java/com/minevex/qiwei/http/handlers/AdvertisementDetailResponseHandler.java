/*
 * Parses the reply to an advertisement detail request as AdvertisementGetDetailResponse after the
 * superclass step. Code 0 returns the Advertisement data wrapped in an HttpResponse, and any other
 * code returns only that code. Unlike the send and draft handlers, this handler writes nothing to
 * the database.
 */
package com.minevex.qiwei.http.handlers;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.http.models.AdvertisementGetDetailResponse;
import com.minevex.qiwei.http.models.HttpResponse;

/**
 * 描述：获取广告信息
 */
public class AdvertisementDetailResponseHandler extends QiWeiHttpResponseHandler {
	
	public AdvertisementDetailResponseHandler(int httpType, 
            HttpResponseHandlerListener listener) {
	    super(httpType, listener);
    }

	@Override
    protected HttpResponse doExecute(String responseContent) {
		super.doExecute(responseContent);
		AdvertisementGetDetailResponse response = ProviderFactory.getGson().fromJson(responseContent, 
				AdvertisementGetDetailResponse.class);
		return response.getCode() == 3 ? new HttpResponse(response.getCode()) :
			response.getCode() != 0 ? new HttpResponse(response.getCode()) : 
				new HttpResponse(response.getData());
	}

}
