/*
 * Handles the corp sync reply. Only code 0 triggers a save, and every reply returns just its code.
 * doSaveCorpData clears the local corp table and inserts each corp from the reply, so after a
 * successful sync the table holds exactly the reply's list. It also starts a logo download for
 * each corp it inserts.
 */
package com.minevex.qiwei.http.handlers;

import android.util.Log;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.http.models.CorpSyncResponse;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.utils.Tools;

public class CorpSyncResponseHandler extends QiWeiHttpResponseHandler {
    private RegProvider regProvider;

    public CorpSyncResponseHandler(int httpType,
                                   HttpResponseHandlerListener listener, RegProvider regProvider) {
        super(httpType, listener);
        this.regProvider = regProvider;
    }

    @Override
    protected HttpResponse doExecute(String responseContent) {
        super.doExecute(responseContent);
        Log.d("CorpSyncResponseHandler", responseContent);
        CorpSyncResponse response = ProviderFactory.getGson().fromJson(
                responseContent, CorpSyncResponse.class);
        HttpResponse result;
        if (response.getCode() == 3) {
            result = new HttpResponse(response.getCode());
        } else if (response.getCode() == 0) {
            doSaveCorpData(response);
            result = new HttpResponse(response.getCode());
        } else {
            result = new HttpResponse(response.getCode());
        }
        return result;
    }

    private void doSaveCorpData(CorpSyncResponse response) {
        if (response == null) {
            return;
        }
        ContactAO corpAO = new ContactAO(ProviderFactory.getConn());
        // All corps are deleted before inserting, so a code 0 reply with null data leaves the
        // table empty. For example, a reply listing two corps leaves exactly those two rows.
        corpAO.deleteCorp();

        if (response.getData() != null) {
            for (Corp corp : response.getData()) {
                corpAO.insertCorp(corp);
                // The logo is fetched for each corp right after its row is inserted, keyed by that
                // corp's id.
                Tools.getCorpLogoFromUrl(corp.getLogo(), corp.getCorpId());
            }
        }
    }
}
