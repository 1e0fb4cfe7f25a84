/*
 * Mutable holder for one report-list row, filled through setters with no checks; type alone
 * decides which of the other fields a reader should use.
 */
package com.minevex.qiwei.adapter.models;

import com.minevex.qiwei.database.company.ReportData;

/**
 * A row of a report list: a corp header (corpName, corpLogo) or a report, by type.
 */
public class ReportDataListData {

    private int type;
    private String corpName;
    private String corpLogo;
    /**
     * Null unless set, so a header row carries no report and a report row carries no corp name or
     * logo.
     */
    private ReportData reportData;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCorpName() {
        return corpName;
    }

    public void setCorpName(String corpName) {
        this.corpName = corpName;
    }

    public String getCorpLogo() {
        return corpLogo;
    }

    public void setCorpLogo(String corpLogo) {
        this.corpLogo = corpLogo;
    }

    public ReportData getReportData() {
        return reportData;
    }

    public void setReportData(ReportData reportData) {
        this.reportData = reportData;
    }
}
