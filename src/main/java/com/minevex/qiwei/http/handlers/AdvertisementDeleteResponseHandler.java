/*
 * Handles the reply to deleting an advertisement. After the superclass step and a debug log, the
 * body is parsed as the generic QiWeiResponse. Only on code 0 is the local copy removed through
 * AdvertisementAO, using the uuid from the request given at construction. The returned
 * HttpResponse carries just the code in every case.
 */
package com.minevex.qiwei.http.handlers;

import android.util.Log;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.database.AdvertisementAO;
import com.minevex.qiwei.http.models.AdvertisementDeleteRequest;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.models.QiWeiResponse;

/**
 * 描述：删除广告的响应处理
 */
public class AdvertisementDeleteResponseHandler extends QiWeiHttpResponseHandler {
	private AdvertisementDeleteRequest request;
	
	public AdvertisementDeleteResponseHandler(int httpType, 
            HttpResponseHandlerListener listener, AdvertisementDeleteRequest request) {
	    super(httpType, listener);
	    this.request = request;
    }

	@Override
    protected HttpResponse doExecute(String responseContent) {
		super.doExecute(responseContent);
		Log.d("AppGetResponseHandler", responseContent);
		QiWeiResponse response = ProviderFactory.getGson().fromJson(responseContent, 
				QiWeiResponse.class);
		return response.getCode() == 3 ? new HttpResponse(response.getCode()) :
			response.getCode() != 0 ? new HttpResponse(response.getCode()) : 
				dealDeleteAdvertisementData(response.getCode());
    }

	/**
	 * 描述：删除数据库的内容 
	 * @param code
	 * @return
	 */
	private HttpResponse dealDeleteAdvertisementData(int code) {
		AdvertisementAO advertisementAO = new AdvertisementAO(ProviderFactory.getConn());
		// The uuid is taken from the request kept by the constructor, because the generic reply
		// carries no advertisement data; that request must therefore be non-null when code 0
		// arrives.
		advertisementAO.deleteAdvertisement(request.getUuid());
		return new HttpResponse(code);
	}

}
