/*
 * Maps the reply to a market corp card request onto GetMarketCorpCardResponse. A nonzero code is
 * returned alone, and code 0 returns the data instead of the code.
 */
package com.minevex.qiwei.http.handlers;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.http.models.GetMarketCorpCardResponse;
import com.minevex.qiwei.http.models.HttpResponse;
import com.google.gson.Gson;

public class GetMarketCorpCardResponseHandler extends QiWeiHttpResponseHandler {

    public GetMarketCorpCardResponseHandler(int httpType,
                                            HttpResponseHandlerListener listener) {
        super(httpType, listener);
    }

    @Override
    protected HttpResponse doExecute(String responseContent) {

        super.doExecute(responseContent);

        Gson gson = ProviderFactory.getGson();
        GetMarketCorpCardResponse response = ProviderFactory.getGson()
                .fromJson(responseContent, GetMarketCorpCardResponse.class);

        // Both this branch and the next return only the code. A reply with code 3 is therefore
        // treated like any other failure code, for example 1.
        if (response.getCode() == 3) {
            return new HttpResponse(response.getCode());
        } else if (response.getCode() != 0) {
            return new HttpResponse(response.getCode());
        } else {
            return new HttpResponse(response.getData());
        }
    }

}
