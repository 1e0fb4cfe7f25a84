/*
 * Holds the parsed answer of the workflow statistics detail call: the inherited QiWeiResponse
 * fields plus data, a list of workflows. There are no setters, so every value comes from the JSON
 * it is parsed from.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.database.message.ReceivedWorkFlow;

import java.util.ArrayList;

public class WorkFlowStatisticsDetailResponse extends QiWeiResponse {

    /**
     * Stays null when the answer has no data member, so callers must check before iterating.
     */
    private ArrayList<WorkFlowStatisticsDetailResponseData> data;

    public ArrayList<WorkFlowStatisticsDetailResponseData> getData() {
        return data;
    }

    /**
     * One workflow of a statistics result: who sent it, when, its module (type), title and form.
     */
    public static class WorkFlowStatisticsDetailResponseData {

        private long id;
        private long type;
        private String uid;
        private String title;
        private long createtime;
        /**
         * The workflow's form as key/value pairs, in the same shape ReceivedWorkFlow uses for its
         * content.
         */
        private ArrayList<ReceivedWorkFlow.ContentKeyValue> content;

        public long getId() {
            return id;
        }

        public long getType() {
            return type;
        }

        public String getUid() {
            return uid;
        }

        public String getTitle() {
            return title;
        }

        public long getCreatetime() {
            return createtime;
        }

        public ArrayList<ReceivedWorkFlow.ContentKeyValue> getContent() {
            return content;
        }
    }
}
