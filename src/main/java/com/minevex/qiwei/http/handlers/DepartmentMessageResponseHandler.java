/*
 * Logs the raw reply body at verbose level under the CorpGroupMessage tag. All parsing and the
 * returned result are left to the parent handler's doExecute.
 */
package com.minevex.qiwei.http.handlers;

import android.util.Log;

import com.minevex.qiwei.http.models.HttpResponse;

public class DepartmentMessageResponseHandler extends QiWeiHttpResponseHandler {

    public DepartmentMessageResponseHandler(int httpType,
                                            HttpResponseHandlerListener listener) {
        super(httpType, listener);
    }

    @Override
    protected HttpResponse doExecute(String responseContent) {
        Log.v("CorpGroupMessage", "responseContent = " + responseContent);
        return super.doExecute(responseContent);
    }

}
