package com.minevex.qiwei.http.models;

import com.minevex.qiwei.database.message.ReceivedWorkFlowEvent;

import java.util.ArrayList;

public class WorkFlowResponse extends QiWeiResponse {

    private WorkFlowResponseData data;

    public WorkFlowResponseData getData() {
        return data;
    }

    /**
     * The workflow an operation created or changed: its id, the server time, its new checksum and
     * the events the operation added.
     */
    public static class WorkFlowResponseData {

        private long id;
        private long timestamp;
        private String checksum;
        private ArrayList<ReceivedWorkFlowEvent> events;

        public long getId() {
            return id;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public String getChecksum() {
            return checksum;
        }

        public ArrayList<ReceivedWorkFlowEvent> getEvents() {
            return events;
        }
    }
}
