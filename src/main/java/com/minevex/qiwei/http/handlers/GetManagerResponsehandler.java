/*
 * Maps the reply to a manager query onto GetManagerResponse using the shared Gson instance. The
 * code is returned every time, and the data is attached only when that code is 0.
 */
package com.minevex.qiwei.http.handlers;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.http.models.GetManagerResponse;
import com.minevex.qiwei.http.models.HttpResponse;
import com.google.gson.Gson;

public class GetManagerResponsehandler extends QiWeiHttpResponseHandler {
    public GetManagerResponsehandler(int httpType,
                                     HttpResponseHandlerListener listener) {
        super(httpType, listener);
    }

    @Override
    protected HttpResponse doExecute(String responseContent) {
        Gson gson = ProviderFactory.getGson();
        GetManagerResponse response = gson.fromJson(responseContent, GetManagerResponse.class);
        int responseCode = response.getCode();

        HttpResponse httpResponse = new HttpResponse(responseCode);
        // With a nonzero code the data stays unset, even if the reply body carried one.
        if (responseCode == 0) {
            httpResponse.setResponseData(response.getData());
        }
        return httpResponse;
    }
}
