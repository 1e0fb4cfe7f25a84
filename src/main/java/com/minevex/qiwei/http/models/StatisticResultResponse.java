/*
 * Parsed reply for a summary's results. It holds one entry per staff member with a uid, a count
 * and a list of key-value details, all read by Gson from the data array.
 */
package com.minevex.qiwei.http.models;

import java.util.ArrayList;
import java.util.LinkedList;

public class StatisticResultResponse extends QiWeiResponse {

    private ArrayList<StatisticResultResponseData> data;

    public ArrayList<StatisticResultResponseData> getData() {
        return data;
    }

    /**
     * One staff member's result: the count and the summed values.
     */
    public static class StatisticResultResponseData {

        private String uid;
        private int count;
        /**
         * Each entry pairs a key with its value; a member with no details may arrive with this
         * null.
         */
        private LinkedList<ResultDataItem> details;

        public String getUid() {
            return uid;
        }

        public int getCount() {
            return count;
        }

        public LinkedList<ResultDataItem> getDetails() {
            return details;
        }
    }

    public static class ResultDataItem {

        /**
         * Both key and value are strings, so numeric totals arrive as text, and a reader that sums
         * them parses them first.
         */
        private String key;
        private String value;

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }
}
