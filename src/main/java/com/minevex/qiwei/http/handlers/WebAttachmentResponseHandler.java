/*
 * Maps the web-attachment reply to an HttpResponse carrying either the nonzero error code or, on
 * code 0, the reply's data.
 */
package com.minevex.qiwei.http.handlers;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.models.WebAttachmentResponse;
import com.google.gson.Gson;

public class WebAttachmentResponseHandler extends QiWeiHttpResponseHandler {

    public WebAttachmentResponseHandler(int httpType, HttpResponseHandlerListener listener) {
        super(httpType, listener);
    }

    @Override
    protected HttpResponse doExecute(String responseContent) {
        super.doExecute(responseContent);
        Gson gson = ProviderFactory.getGson();

        WebAttachmentResponse response = gson.fromJson(responseContent, WebAttachmentResponse.class);
        // Any nonzero code, 3 included, returns only the code.
        return response.getCode() != 0 ? new HttpResponse(response.getCode()) : new HttpResponse(response.getData());
    }
}
