/*
 * Holds the parsed answer of the workflow statistics call: data lists per-staff workflow counts,
 * set from the JSON since nothing here writes it.
 */
package com.minevex.qiwei.http.models;

import java.util.ArrayList;

public class WorkFlowStatisticsResponse extends QiWeiResponse {

    private ArrayList<WorkFlowStatisticsResponseData> data;

    public ArrayList<WorkFlowStatisticsResponseData> getData() {
        return data;
    }

    /**
     * How many workflows one staff member has in the result.
     */
    public static class WorkFlowStatisticsResponseData {

        /**
         * Numeric here, while the detail answer carries uid as a string.
         */
        private long uid;
        private int count;

        public long getUid() {
            return uid;
        }

        public int getCount() {
            return count;
        }
    }
}
