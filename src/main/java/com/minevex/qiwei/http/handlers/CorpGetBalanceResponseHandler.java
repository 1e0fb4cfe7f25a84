/*
 * Handles the reply to a corp balance query. On code 0 it writes the returned balance into the
 * local contact store for the request's corp and hands the reply data to the caller. Any other
 * code is returned on its own.
 */
package com.minevex.qiwei.http.handlers;

import android.util.Log;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.http.models.CorpGetBalanceRequest;
import com.minevex.qiwei.http.models.CorpGetBalanceResponse;
import com.minevex.qiwei.http.models.HttpResponse;

public class CorpGetBalanceResponseHandler extends QiWeiHttpResponseHandler {
    /**
     * Used only for its corp id, which tells updateBalance which corp's row to change.
     */
    private CorpGetBalanceRequest corpGetBalanceRequest;

    public CorpGetBalanceResponseHandler(int httpType,
                                         HttpResponseHandlerListener listener,
                                         CorpGetBalanceRequest corpGetBalanceRequest) {
        super(httpType, listener);
        this.corpGetBalanceRequest = corpGetBalanceRequest;
    }

    @Override
    protected HttpResponse doExecute(String responseContent) {
        super.doExecute(responseContent);
        Log.d("CorpModifyBasicResponseHandler", responseContent);
        CorpGetBalanceResponse response = ProviderFactory.getGson().fromJson(
                responseContent, CorpGetBalanceResponse.class);
        HttpResponse result;
        if (response.getCode() == 0) {
            ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
            // The balance is concatenated with "" so it is stored as a string, whatever numeric
            // type the data holds.
            contactAO.updateBalance(corpGetBalanceRequest.getCorpId(), "" + response.getData().getBalance());
            // On success the caller gets the data object, not the code; the other branch returns
            // only the code.
            result = new HttpResponse(response.getData());
        } else {
            result = new HttpResponse(response.getCode());
        }
        return result;
    }
}
