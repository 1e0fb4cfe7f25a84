/*
 * Handles the reply to a corp QR code request. It reads the reply with the LoginVerifyCodeResponse
 * model, and on code 0 stores its data as that corp's QR code in the contact store. Every reply is
 * returned as an HttpResponse holding just the code, so the caller reads the QR code from the
 * database.
 */
package com.minevex.qiwei.http.handlers;

import android.util.Log;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.http.models.CorpGetQrCodeRequest;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.models.LoginVerifyCodeResponse;

public class CorpGetQrCodeResponseHandler extends QiWeiHttpResponseHandler {
    private CorpGetQrCodeRequest corpGetQrCodeRequest;

    public CorpGetQrCodeResponseHandler(int httpType, HttpResponseHandlerListener listener, CorpGetQrCodeRequest corpGetQrCodeRequest) {
        super(httpType, listener);
        this.corpGetQrCodeRequest = corpGetQrCodeRequest;
    }

    @Override
    protected HttpResponse doExecute(String responseContent) {
        super.doExecute(responseContent);
        Log.d("CorpModifyBasicResponseHandler", responseContent);
        // The reply's data field is the value passed to updateQrCode below.
        LoginVerifyCodeResponse response = ProviderFactory.getGson().fromJson(
                responseContent, LoginVerifyCodeResponse.class);
        if (response.getCode() == 0) {
            ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
            contactAO.updateQrCode(corpGetQrCodeRequest.getCorpId(), response.getData());
        }
        // The code is returned whether or not storage ran.
        return new HttpResponse(response.getCode());
    }
}
