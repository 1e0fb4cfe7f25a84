/*
 * Turns the team-name check reply into an HttpResponse holding only the server code; no data is
 * kept, so callers decide the outcome from the code alone.
 */
package com.minevex.qiwei.http.handlers;

import android.util.Log;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.models.QiWeiResponse;
import com.google.gson.Gson;

public class CheckTeamNameResponseHandler extends QiWeiHttpResponseHandler {

    public CheckTeamNameResponseHandler(int type, HttpResponseHandlerListener listner) {
        super(type, listner);
    }

    @Override
    protected HttpResponse doExecute(String pResponseContent) {
        Log.v("CheckTeamNameResponseHandler", "responseContent = " + pResponseContent);
        Gson gson = ProviderFactory.getGson();
        // Only the code field is read; other fields of the reply are ignored.
        QiWeiResponse qiweiresponse = gson.fromJson(pResponseContent, QiWeiResponse.class);
        return new HttpResponse(qiweiresponse.getCode());
    }

}
