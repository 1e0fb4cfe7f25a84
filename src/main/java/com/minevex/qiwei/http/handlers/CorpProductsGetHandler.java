/*
 * Parses the corp products reply. On code 0 it gives the caller the reply's data, and for code 3
 * or any other code it gives just the code. Nothing is written to the local database.
 */
package com.minevex.qiwei.http.handlers;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.http.models.CorpProductsResponse;
import com.minevex.qiwei.http.models.HttpResponse;

public class CorpProductsGetHandler extends QiWeiHttpResponseHandler {
    public CorpProductsGetHandler(int httpType, HttpResponseHandlerListener listener) {
        super(httpType, listener);
    }

    @Override
    protected HttpResponse doExecute(String responseContent) {
        super.doExecute(responseContent);
        CorpProductsResponse response = ProviderFactory.getGson().fromJson(
                responseContent, CorpProductsResponse.class);
        HttpResponse result;
        // Codes 3 and other nonzero values are handled identically, each producing a code-only
        // HttpResponse.
        if (response.getCode() == 3) {
            result = new HttpResponse(response.getCode());
        } else if (response.getCode() == 0) {
            result = new HttpResponse(response.getData());
        } else {
            result = new HttpResponse(response.getCode());
        }
        return result;
    }
}
