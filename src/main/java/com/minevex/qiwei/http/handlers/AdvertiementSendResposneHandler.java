/*
 * Handles the reply to sending an advertisement. The body is parsed as
 * AdvertisementGetDetailResponse. On code 0 the returned Advertisement is marked with ad type 2,
 * written through AdvertisementAO on the shared connection, and returned inside an HttpResponse.
 * Any non-zero code returns just that code.
 */
package com.minevex.qiwei.http.handlers;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.database.AdvertisementAO;
import com.minevex.qiwei.database.advertisement.Advertisement;
import com.minevex.qiwei.http.models.AdvertisementGetDetailResponse;
import com.minevex.qiwei.http.models.AdvertisementSendRequest;
import com.minevex.qiwei.http.models.HttpResponse;

/**
 * 描述：发送广告的响应处理
 */
public class AdvertiementSendResposneHandler extends QiWeiHttpResponseHandler {
	private AdvertisementSendRequest saveRequest;

	public AdvertiementSendResposneHandler(int httpType, 
            HttpResponseHandlerListener listener, AdvertisementSendRequest saveRequest) {
	    super(httpType, listener);
	    this.saveRequest = saveRequest;
    }

	@Override
    protected HttpResponse doExecute(String responseContent) {
		super.doExecute(responseContent);
		AdvertisementGetDetailResponse response = ProviderFactory.getGson().fromJson(responseContent, AdvertisementGetDetailResponse.class);
		// The save, and with it the database write, happens only when the code is 0.
		return response.getCode() == 3 ? new HttpResponse(response.getCode()) :
			response.getCode() != 0 ? new HttpResponse(response.getCode()) : 
				saveAdvertiementDataToDataBase(response.getData());
    }

	/**
	 * 描述：保存获取到的广告info信息
	 * @param data
	 */
	private HttpResponse saveAdvertiementDataToDataBase(Advertisement data) {
		AdvertisementAO advertisementAO = new AdvertisementAO(ProviderFactory.getConn());
		// Ad type 2 is set before saving, while the draft handler writes type 1, so the stored row
		// records which reply produced it.
		data.setAdType(2);
		advertisementAO.saveAdvertisement(data);
		return new HttpResponse(data);
	}

}
