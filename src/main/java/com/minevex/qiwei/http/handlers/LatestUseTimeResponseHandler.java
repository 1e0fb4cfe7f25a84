/*
 * Stores the latest-use time from the reply under the staff id given at construction, then returns
 * the reply code.
 */
package com.minevex.qiwei.http.handlers;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.models.LatestUseTimeResponse;

/**
 * 好友最近使用返回结果
 */
public class LatestUseTimeResponseHandler extends QiWeiHttpResponseHandler {

    private String staffId;

    public LatestUseTimeResponseHandler(int httpType,
                                        HttpResponseHandlerListener listener, String tStaffId) {
        super(httpType, listener);
        this.staffId = tStaffId;
    }

    @Override
    protected HttpResponse doExecute(final String responseContent) {
        LatestUseTimeResponse response = ProviderFactory.getGson().fromJson(
                responseContent, LatestUseTimeResponse.class);
        RegProvider regProvider = ProviderFactory.getRegProvider();
        // The staff id itself is the stored key, so each staff member has one value that every
        // reply overwrites. The data is stored before the code is checked, even when the code is
        // non-zero.
        regProvider.setLong(staffId, response.getData());

        return new HttpResponse(response.getCode());
    }

}
