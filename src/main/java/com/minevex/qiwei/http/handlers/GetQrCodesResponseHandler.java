/*
 * Handles a QR code list reply. When the code is 0, each entry's corp id and QR code are written
 * to the local contact store through ContactAO, one update per entry. The returned response
 * carries only the code; the QR codes are not placed in it.
 */
package com.minevex.qiwei.http.handlers;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.http.models.GetQrCodesResponse;
import com.minevex.qiwei.http.models.HttpResponse;
import com.google.gson.Gson;

public class GetQrCodesResponseHandler extends QiWeiHttpResponseHandler {
    public GetQrCodesResponseHandler(int httpType,
                                     HttpResponseHandlerListener listener) {
        super(httpType, listener);
    }

    @Override
    protected HttpResponse doExecute(String responseContent) {
        super.doExecute(responseContent);

        Gson gson = ProviderFactory.getGson();
        GetQrCodesResponse response = gson.fromJson(responseContent,
                GetQrCodesResponse.class);
        if(response.getCode() == 0){
            ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
            // Entries are written in list order. If two entries share a corp id, the later one's
            // update is applied after the earlier one's.
            for(GetQrCodesResponse.QrCodeData qrCodeData : response.getData()){
                contactAO.updateQrCode(qrCodeData.getCorpId(),qrCodeData.getQrCode());
            }
        }
        return new HttpResponse(response.getCode());
    }

}
