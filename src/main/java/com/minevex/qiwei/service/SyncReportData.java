package com.minevex.qiwei.service;

/**
 * Written reports as a company sync gives them; ReportDataContent is one value (ReportData.data).
 */
public class SyncReportData {

    /**
     * One value of a written report: the form item's key and what was entered for it.
     */
    public static class ReportDataContent {

        private String key;
        private String value;

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
