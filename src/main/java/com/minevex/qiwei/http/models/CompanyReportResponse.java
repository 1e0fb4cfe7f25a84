package com.minevex.qiwei.http.models;

public class CompanyReportResponse extends QiWeiResponse {

    private CompanyReportData data;

    public CompanyReportData getData() {
        return data;
    }

    /**
     * The id and create time the server gave the report.
     */
    public static class CompanyReportData {

        private long id;
        private long createtime;

        public long getId() {
            return id;
        }

        public long getCreatetime() {
            return createtime;
        }
    }
}
