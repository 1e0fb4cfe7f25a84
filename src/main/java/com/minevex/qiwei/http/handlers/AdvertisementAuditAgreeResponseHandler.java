/*
 * Handles the reply to agreeing to an advertisement audit. The raw body is logged and parsed as
 * AdvertisementAuditAgreeResponse. On code 0, the uuid and state it carries update the locally
 * stored advertisement through AdvertisementAO. The success response holds code 0 rather than the
 * data, and any non-zero code is passed back unchanged.
 */
package com.minevex.qiwei.http.handlers;

import android.util.Log;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.database.AdvertisementAO;
import com.minevex.qiwei.http.models.AdvertisementAuditAgreeRequest;
import com.minevex.qiwei.http.models.AdvertisementAuditAgreeResponse;
import com.minevex.qiwei.http.models.HttpResponse;

/**
 * 描述：审核广告同意回调
 */
public class AdvertisementAuditAgreeResponseHandler extends QiWeiHttpResponseHandler {
	private AdvertisementAuditAgreeRequest request;

	public AdvertisementAuditAgreeResponseHandler(int httpType, 
            HttpResponseHandlerListener listener, AdvertisementAuditAgreeRequest request) {
	    super(httpType, listener);
	    this.request = request;
    }

	@Override
    protected HttpResponse doExecute(String responseContent) {
		// The raw reply is logged before parsing, so a body that fails to parse is still visible
		// in the log.
		Log.d("AdvertisementAuditAgreeResponseHandler", responseContent);
		AdvertisementAuditAgreeResponse response = ProviderFactory.getGson().fromJson(responseContent, AdvertisementAuditAgreeResponse.class);
		return response.getCode() == 3 ? new HttpResponse(response.getCode()) :
			response.getCode() != 0 ? new HttpResponse(response.getCode()) : 
				saveAdvertiementDataToDataBase(response.getData());
    }

	/**
	 * 描述：更改本地保存的广告的审核状态信息
	 * @param data
	 */
	private HttpResponse saveAdvertiementDataToDataBase(AdvertisementAuditAgreeResponse.AgreeData data) {
		AdvertisementAO advertisementAO = new AdvertisementAO(ProviderFactory.getConn());
		// Both the uuid and the new state come from the server reply, not from the request held by
		// this handler.
		advertisementAO.updateAdvertisementStatus(data.getUuid(), data.getState());
		// Returns code 0 rather than the data, so callers see success but get no payload.
		return new HttpResponse(0);
	}

}
