/*
 * Handles the reply to a company report submission. A code 0 reply stores the report locally
 * through CompanyAO, building it from the request that was sent plus the id and create time the
 * server assigned. Every reply is returned to the caller as an HttpResponse holding just the code.
 */
package com.minevex.qiwei.http.handlers;

import android.util.Log;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.database.CompanyAO;
import com.minevex.qiwei.database.company.ReportData;
import com.minevex.qiwei.http.models.CompanyReportRequest;
import com.minevex.qiwei.http.models.CompanyReportResponse;
import com.minevex.qiwei.http.models.HttpResponse;

public class CompanyReportHandler extends QiWeiHttpResponseHandler {
    /**
     * Supplies every report field except the id and create time, which come from the reply.
     */
    private CompanyReportRequest request;

    public CompanyReportHandler(int httpType, CompanyReportRequest request,
                                HttpResponseHandlerListener listener) {
        super(httpType, listener);
        this.request = request;
    }

    @Override
    protected HttpResponse doExecute(String responseContent) {
        super.doExecute(responseContent);
        Log.d("CompanyReportHandler", responseContent);
        CompanyReportResponse response = ProviderFactory.getGson().fromJson(
                responseContent, CompanyReportResponse.class);
        HttpResponse result;
        // Codes 3, 0 and any other value all give an HttpResponse with the code; only code 0 also
        // writes to the database.
        if (response.getCode() == 3) {
            result = new HttpResponse(response.getCode());
        } else if (response.getCode() == 0) {

            CompanyAO companyAO = new CompanyAO(ProviderFactory.getConn());
            ReportData reportData = new ReportData();
            // The server-assigned id and create time come from the reply data; every other field
            // copies what was sent.
            reportData.setId(response.getData().getId());
            reportData.setReportId(request.getReportId());
            reportData.setCompanyId(request.getCompanyId());
            reportData.setCorpId(request.getCorpId());
            reportData.setUserId(request.getUserId());
            // The request's data is converted to a single string by ReportData.formatDataToString
            // before it is stored.
            reportData.setData(reportData.formatDataToString(request.getData()));
            reportData.setReportDate(request.getReportDate());
            reportData.setCreatetime(response.getData().getCreatetime());
            // The stored row always gets state 0 and data type 1, whatever the request held.
            reportData.setState(0);
            reportData.setTitle(request.getTitle());
            reportData.setDataType(1);
            companyAO.saveReportData(reportData);

            result = new HttpResponse(response.getCode());
        } else {
            result = new HttpResponse(response.getCode());
        }
        return result;
    }
}
