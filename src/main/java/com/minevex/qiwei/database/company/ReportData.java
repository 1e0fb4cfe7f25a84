/*
 * Mutable record of one report row, plus one helper that turns report contents into the JSON text
 * this row stores. The helper does not touch the instance, so callers must pass its result to
 * setData themselves; until then data stays null.
 */
package com.minevex.qiwei.database.company;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.service.SyncReportData;

import java.util.LinkedList;

/**
 * A report (dataType 1) or summary written for a report form: a row of c_reportData, its values
 * kept as JSON in data.
 */
public class ReportData {

    private long id;
    private long reportId;
    private String companyId;
    private String corpId;
    private String userId;
    private String data;
    /**
     * The report's date is text while createtime is a long, so the two are compared or sorted by
     * different rules.
     */
    private String reportDate;
    private long createtime;
    private int state;
    /**
     * Defaults to 0 when unset, which is not the report value 1.
     */
    private int dataType;
    private String title;

    public long getId() {
        return id;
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

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getCorpId() {
        return corpId;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getReportDate() {
        return reportDate;
    }

    public void setReportDate(String reportDate) {
        this.reportDate = reportDate;
    }

    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The report's values as the JSON text kept in data.
     */
    public String formatDataToString(LinkedList<SyncReportData.ReportDataContent> contents) {
        // Uses the shared Gson from ProviderFactory, so a list of two contents becomes the text of
        // a two-element JSON array, an empty list becomes "[]", and Gson turns a null list into
        // the text "null".
        return ProviderFactory.getGson().toJson(contents);
    }
}
