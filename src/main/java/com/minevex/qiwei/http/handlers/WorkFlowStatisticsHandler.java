/*
 * Deserializes a workflow statistics reply with the shared Gson instance and wraps it in an
 * HttpResponse. The parsed object is kept only when the code is 0.
 */
package com.minevex.qiwei.http.handlers;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.models.WorkFlowStatisticsResponse;
import com.google.gson.Gson;

public class WorkFlowStatisticsHandler extends QiWeiHttpResponseHandler {

	public WorkFlowStatisticsHandler(int httpType,
			HttpResponseHandlerListener httpResponseHandlerListener) {
		super(httpType, httpResponseHandlerListener);
	}

	@Override
	protected HttpResponse doExecute(String responseContent) {
		// The base class result is ignored; only the response built below is returned.
		super.doExecute(responseContent);

		Gson gson = ProviderFactory.getGson();
		WorkFlowStatisticsResponse workFlowStatisticsResponse = gson.fromJson(responseContent, WorkFlowStatisticsResponse.class);
		// Both failure branches build the same code-only response, so code 3 is not treated
		// differently here.
		if( workFlowStatisticsResponse.getCode() == 3 ) {
			return new HttpResponse(workFlowStatisticsResponse.getCode());
		} else if( workFlowStatisticsResponse.getCode() != 0 ) {
			return new HttpResponse(workFlowStatisticsResponse.getCode());
		} else {
			return new HttpResponse(workFlowStatisticsResponse);
		}
	}
}
