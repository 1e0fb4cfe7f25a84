/*
 * Mutable holder for one statistics-result row, set through setters with no checks; type decides
 * whether section or data is the part to read.
 */
package com.minevex.qiwei.adapter.models;

import com.minevex.qiwei.http.models.StatisticResultResponse;

/**
 * A row of a statistics result: a section header or a result, by type.
 */
public class WorkFlowStatisticResultListData {

    private int type;
    private String section;
    /**
     * Null unless set; a header row need not set it.
     */
    private StatisticResultResponse.StatisticResultResponseData data;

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

    public StatisticResultResponse.StatisticResultResponseData getData() {
        return data;
    }

    public void setData(StatisticResultResponse.StatisticResultResponseData data) {
        this.data = data;
    }
}
