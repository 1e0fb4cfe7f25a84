/*
 * Carries a company report with a token and serializes all of it into a UTF-8 JSON body. The
 * report has a record id and a report id, the corp, company and user it belongs to, a title, a
 * report date and a list of SyncReportData data items. Callers fill it through the setters and
 * call toEntity once every field they need is set.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.service.SyncReportData;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;
import java.util.LinkedList;

/**
 * A report filled in for a company; id 0 asks the server for a new one.
 */
public class CompanyReportRequest implements QiWeiRequest {

    private String token;
    /**
     * Stays at its default of 0 when setId is never called, so a request built without setId asks
     * for a new report.
     */
    private long id;
    private long reportId;
    private String corpId;
    private String companyId;
    private String userId;
    private String title;
    /**
     * Kept as a string and sent exactly as given; no date parsing happens here.
     */
    private String reportDate;
    /**
     * Each ReportDataContent is written with its own fields into a JSON array. setData stores the
     * list itself rather than a copy, so changes made to it after setData still show in a later
     * toEntity.
     */
    private LinkedList<SyncReportData.ReportDataContent> data;

    public void setToken(String token) {
        this.token = token;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getReportId() {
        return reportId;
    }

    public void setReportId(long reportId) {
        this.reportId = reportId;
    }

    public String getCorpId() {
        return corpId;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getReportDate() {
        return reportDate;
    }

    public void setReportDate(String reportDate) {
        this.reportDate = reportDate;
    }

    public LinkedList<SyncReportData.ReportDataContent> getData() {
        return data;
    }

    public void setData(LinkedList<SyncReportData.ReportDataContent> data) {
        this.data = data;
    }

    @Override
    public HttpEntity toEntity() {
        Gson gson = ProviderFactory.getGson();
        String jsonStr = gson.toJson(this, CompanyReportRequest.class);
        StringEntity entity = null;
        try {
            // UTF-8 keeps non-ASCII titles and data intact; if that charset is refused, the method
            // prints the trace and returns null.
            entity = new StringEntity(jsonStr, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return entity;
    }
}
