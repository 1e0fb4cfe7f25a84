/*
 * Mutable holder for one workflow-search row, set through setters with no checks; type decides
 * whether section or data is the part to read.
 */
package com.minevex.qiwei.adapter.models;

import com.minevex.qiwei.http.models.WorkFlowStatisticsResponse;

/**
 * A row of a workflow search result: a section header or a workflow, by type.
 */
public class WorkFlowStatisticsData {

    private int type;
    private String section;
    /**
     * Holds the response's entry object itself, not a copy, so changes made through this row show
     * wherever that entry is shared.
     */
    private WorkFlowStatisticsResponse.WorkFlowStatisticsResponseData data;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public WorkFlowStatisticsResponse.WorkFlowStatisticsResponseData getData() {
        return data;
    }

    public void setData(WorkFlowStatisticsResponse.WorkFlowStatisticsResponseData data) {
        this.data = data;
    }
}
