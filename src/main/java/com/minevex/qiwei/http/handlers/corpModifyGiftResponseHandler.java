/*
 * Turns the body of a gift-setting change reply into a bare HttpResponse that carries only the
 * server's code. The raw body is logged under this class name, parsed as the common response
 * shape, and its code is passed back to the caller.
 */
package com.minevex.qiwei.http.handlers;

import android.util.Log;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.models.QiWeiResponse;

/**
 * After a gift setting change only the server's code is returned; nothing is stored locally.
 */
public class corpModifyGiftResponseHandler extends QiWeiHttpResponseHandler {
    public corpModifyGiftResponseHandler(int httpType, HttpResponseHandlerListener listener) {
        super(httpType, listener);
    }

    @Override
    protected HttpResponse doExecute(String responseContent) {
        // The base class's return value is not used; this method builds its own result from the
        // parsed body.
        super.doExecute(responseContent);
        Log.d("corpModifyGiftResponseHandler", responseContent);
        // Only getCode is read from the common shape, so any data the body holds is dropped.
        QiWeiResponse response = ProviderFactory.getGson().fromJson(
                responseContent, QiWeiResponse.class);
        return new HttpResponse(response.getCode());
    }
}
