/*
 * Deserializes a workflow statistics detail reply with the shared Gson instance and wraps it in an
 * HttpResponse. The whole parsed object is kept only when the code is 0.
 */
package com.minevex.qiwei.http.handlers;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.models.WorkFlowStatisticsDetailResponse;
import com.google.gson.Gson;

public class WorkFlowStatisticsDetailHandler extends QiWeiHttpResponseHandler {

	public WorkFlowStatisticsDetailHandler(int httpType,
			HttpResponseHandlerListener httpResponseHandlerListener) {
		super(httpType, httpResponseHandlerListener);
	}

	@Override
	protected HttpResponse doExecute(String responseContent) {
		// The base result is discarded; the response built below is the one returned.
		super.doExecute(responseContent);

		Gson gson = ProviderFactory.getGson();
		WorkFlowStatisticsDetailResponse workFlowStatisticsDetailResponse = gson.fromJson(responseContent, WorkFlowStatisticsDetailResponse.class);
		// Code 3 and every other nonzero code give the same result: a response holding only the
		// code.
		if( workFlowStatisticsDetailResponse.getCode() == 3 ) {
			return new HttpResponse(workFlowStatisticsDetailResponse.getCode());
		} else if( workFlowStatisticsDetailResponse.getCode() != 0 ) {
			return new HttpResponse(workFlowStatisticsDetailResponse.getCode());
		} else {
			return new HttpResponse(workFlowStatisticsDetailResponse);
		}
	}
}
