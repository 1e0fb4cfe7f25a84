/*
 * Handles the reply to saving an advertisement draft. The body is logged and parsed as
 * AdvertisementGetDetailResponse. On code 0 the returned Advertisement is stored locally with ad
 * type 1 and a normalised state, then returned inside an HttpResponse; other codes return only the
 * code.
 */
package com.minevex.qiwei.http.handlers;

import android.util.Log;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.database.AdvertisementAO;
import com.minevex.qiwei.database.advertisement.Advertisement;
import com.minevex.qiwei.http.models.AdvertisementGetDetailResponse;
import com.minevex.qiwei.http.models.HttpResponse;

/**
 * 描述：保存草稿的响应
 */
public class AdvertisementSaveDraftResponseHandler extends QiWeiHttpResponseHandler {
	
	public AdvertisementSaveDraftResponseHandler(int httpType, 
            HttpResponseHandlerListener listener) {
	    super(httpType, listener);
    }

	@Override
    protected HttpResponse doExecute(String responseContent) {
		super.doExecute(responseContent);
		Log.d("AdvertisementSaveDraftResponseHandler", responseContent);
		AdvertisementGetDetailResponse response = ProviderFactory.getGson().fromJson(responseContent, AdvertisementGetDetailResponse.class);
		return response.getCode() == 3 ? new HttpResponse(response.getCode()) :
			response.getCode() != 0 ? new HttpResponse(response.getCode()) : 
				saveAdvertiementDataToDataBase(response.getData());
    }

	/**
	 * 描述：保存获取到的广告info信息
	 * @param advertisement
	 */
	private HttpResponse saveAdvertiementDataToDataBase(Advertisement advertisement) {
		AdvertisementAO advertisementAO = new AdvertisementAO(ProviderFactory.getConn());
		advertisement.setAdType(1);
		// State 2 is kept as it is; every other state, for example 1 or 3, is reset to 0 before
		// the row is saved.
		if(advertisement.getState() == 2) {
			advertisement.setState(2);
		} else {
			advertisement.setState(0);
		}
		// The same normalised object is both saved and returned, so the caller sees exactly the
		// state that was stored.
		advertisementAO.saveAdvertisement(advertisement);
		return new HttpResponse(advertisement);
	}

}
