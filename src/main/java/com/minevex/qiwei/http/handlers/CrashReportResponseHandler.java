/*
 * Handles the reply to a crash report upload: when the server answers with code 0, the local log
 * file at logPath is deleted. Every code, including 3, is passed back unchanged.
 */
package com.minevex.qiwei.http.handlers;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.models.QiWeiResponse;

import java.io.File;

public class CrashReportResponseHandler extends QiWeiHttpResponseHandler {

    /**
     * Path of the uploaded log; the result of delete is ignored.
     */
    private String logPath = null;

    public CrashReportResponseHandler(int type, HttpResponseHandlerListener listener, String logPath) {
        super(type, listener);
        this.logPath = logPath;
    }

    @Override
    protected HttpResponse doExecute(String result) {
        super.doExecute(result);

        // This parse is not wrapped in a try, so a body that fails to parse throws to the caller.
        QiWeiResponse qiWeiResponse = ProviderFactory.getGson().fromJson(result, QiWeiResponse.class);

        if (qiWeiResponse.getCode() == 3) {
            return new HttpResponse(qiWeiResponse.getCode());
        } else if (qiWeiResponse.getCode() == 0) {
            File file = new File(logPath);
            file.delete();
            return new HttpResponse(qiWeiResponse.getCode());
        } else {
            return new HttpResponse(qiWeiResponse.getCode());
        }
    }

}
