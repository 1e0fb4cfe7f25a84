/*
 * Turns the JSON reply to an add-order request into an HttpResponse: the superclass step runs
 * first, then the body is parsed with the shared Gson into AddOrderResposne, and only a zero code
 * lets the data through.
 */
package com.minevex.qiwei.http.handlers;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.http.models.AddOrderResposne;
import com.minevex.qiwei.http.models.HttpResponse;

/**
 * 添加下单的
 */
public class AddOrderResponseHandler extends QiWeiHttpResponseHandler {
	public AddOrderResponseHandler(int httpType, 
            HttpResponseHandlerListener listener) {
	    super(httpType, listener);
    }
	
	@Override
    protected HttpResponse doExecute(String responseContent) {
		super.doExecute(responseContent);
		AddOrderResposne response = ProviderFactory.getGson().fromJson(responseContent, 
				AddOrderResposne.class);
		// Code 3 and any other non-zero code both return only the code; with code 0 the response
		// wraps the parsed data instead.
		return response.getCode() == 3 ? new HttpResponse(response.getCode()) :
			response.getCode() != 0 ? new HttpResponse(response.getCode()) : 
				new HttpResponse(response.getData());
	}

}
