/*
 * Stores dynamic-panel submissions from the server reply. On code 0, each submission in the data
 * list is compared with the stored one for the same corp, panel and user, marked unread when the
 * server copy is newer, and then saved. The response then carries only code 0, not the data.
 */
package com.minevex.qiwei.http.handlers;

import android.util.Log;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.database.DynamicPanelsAO;
import com.minevex.qiwei.database.dynamicpanels.DpPanelSubmit;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.models.SubmitInfoResponse;
import com.google.gson.Gson;

public class SubmitInfoResponseHandler extends QiWeiHttpResponseHandler {
    public SubmitInfoResponseHandler(int httpType, HttpResponseHandlerListener listener) {
        super(httpType, listener);
    }

    @Override
    protected HttpResponse doExecute(String responseContent) {
        super.doExecute(responseContent);
        Log.d("SubmitInfoResponseHandler", responseContent);
        SubmitInfoResponse gsonresponse = ProviderFactory.getGson().fromJson(responseContent, SubmitInfoResponse.class);
        HttpResponse response;
        if (gsonresponse.getCode() == 3) {
            response = new HttpResponse(gsonresponse.getCode());
        }else if(gsonresponse.getCode() !=0){
            response = new HttpResponse(gsonresponse.getCode());
        }else{
            Gson gson = ProviderFactory.getGson();
            // The reply is parsed a second time into a separate object, and its entries are the
            // ones that get saved.
            SubmitInfoResponse wfgResponse = gson.fromJson(responseContent, SubmitInfoResponse.class);
            DynamicPanelsAO dynamicPanelsAO = new DynamicPanelsAO(ProviderFactory.getConn());
            for(DpPanelSubmit submitInfoData : wfgResponse.getData()){
                DpPanelSubmit tSubmitInfo = dynamicPanelsAO.getDynamicSubmitByUid(submitInfoData.getCorpId(),submitInfoData.getPanelId(), submitInfoData.getUid());
                // A newer timestamp resets the read flag to 0. With no stored row, or with an
                // equal or older timestamp, the read flag from the server data is saved as is.
                // Example: stored 100 and received 120 give isRead 0.
                if(tSubmitInfo != null&& submitInfoData.getTimestamp()>tSubmitInfo.getTimestamp()){
                    submitInfoData.setIsRead(0);
                }
                dynamicPanelsAO.saveDynamicSubmit(submitInfoData);
            }
            response = new HttpResponse(gsonresponse.getCode());
        }
        return response;
    }
}
