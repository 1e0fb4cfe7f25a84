/*
 * Parsed reply listing a module's summaries. code and msg come from QiWeiResponse, and data is a
 * list of id and title pairs that Gson fills.
 */
package com.minevex.qiwei.http.models;

import java.util.ArrayList;

public class StatisticModuleResponse extends QiWeiResponse {

    /**
     * Gson leaves this null when the reply has no data key.
     */
    private ArrayList<StatisticModuleResponseData> data;

    public ArrayList<StatisticModuleResponseData> getData() {
        return data;
    }

    public static class StatisticModuleResponseData {

        private String id;
        private String title;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }
}
