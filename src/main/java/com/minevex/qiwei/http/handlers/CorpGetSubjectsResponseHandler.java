/*
 * Parses the reply listing a team's subjects. Code 0 gives the caller the reply's data, and any
 * other code gives just the code. Nothing is stored locally.
 */
package com.minevex.qiwei.http.handlers;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.http.models.CorpGetSubjectsResposne;
import com.minevex.qiwei.http.models.HttpResponse;

/**
 * 团队主体列表回调
 */
public class CorpGetSubjectsResponseHandler extends QiWeiHttpResponseHandler {


    public CorpGetSubjectsResponseHandler(int httpType, HttpResponseHandlerListener listener) {
        super(httpType, listener);
    }

    @Override
    protected HttpResponse doExecute(String responseContent) {
        super.doExecute(responseContent);
        CorpGetSubjectsResposne response = ProviderFactory.getGson().fromJson(
                responseContent, CorpGetSubjectsResposne.class);
        HttpResponse result;
        // The caller can tell the cases apart only by what the HttpResponse was built from: data
        // or code.
        if (response.getCode() == 0) {
            result = new HttpResponse(response.getData());
        } else {
            result = new HttpResponse(response.getCode());
        }
        return result;
    }
}
