/*
 * Maps the reply to a corp available balance request onto GetCorpAvailableBalanceResponse using
 * the shared Gson instance. It returns either the error code or the data.
 */
package com.minevex.qiwei.http.handlers;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.http.models.GetCorpAvailableBalanceResponse;
import com.minevex.qiwei.http.models.HttpResponse;
import com.google.gson.Gson;

public class GetCorpAvailableBalanceResponseHandler extends
        QiWeiHttpResponseHandler {

    public GetCorpAvailableBalanceResponseHandler(int httpType,
                                                  HttpResponseHandlerListener listener) {
        super(httpType, listener);
    }

    @Override
    protected HttpResponse doExecute(String responseContent) {

        super.doExecute(responseContent);
        Gson gson = ProviderFactory.getGson();
        GetCorpAvailableBalanceResponse response = gson.fromJson(
                responseContent, GetCorpAvailableBalanceResponse.class);

        // A nonzero code is returned alone. Only code 0 passes the data to the HttpResponse
        // constructor; for example, code 2 gives a response built from 2.
        if (response.getCode() != 0) {
            return new HttpResponse(response.getCode());
        } else {
            return new HttpResponse(response.getData());
        }
    }
}
