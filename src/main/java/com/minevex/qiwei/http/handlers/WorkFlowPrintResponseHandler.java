/*
 * Turns a workflow print reply into an HttpResponse that holds only the server's result code,
 * parsed with the shared Gson instance.
 */
package com.minevex.qiwei.http.handlers;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.models.QiWeiResponse;
import com.google.gson.Gson;

public class WorkFlowPrintResponseHandler extends QiWeiHttpResponseHandler {

	public WorkFlowPrintResponseHandler(int httpType, HttpResponseHandlerListener listener) {
        super(httpType,listener);
    }

    @Override
    protected HttpResponse doExecute(String responseContent) {
    	 
    	 Gson gson = ProviderFactory.getGson();
         QiWeiResponse qiWeiResponse = gson.fromJson(responseContent, QiWeiResponse.class);
        
        // No code is checked here, so success and error codes are both returned unchanged.
        return new HttpResponse(qiWeiResponse.getCode());
    }

}
