/*
 * Gson model of the reply to a mass-send history query, extending QiWeiResponse with a data object
 * that nests one page of sends beside a total count. Each send carries its title, text, cover
 * image, link, creation time and submit and read counts. Only recall and sectionTypeShow have
 * setters, so after parsing, client code can change just those two on an item.
 */
package com.minevex.qiwei.http.models;

import java.util.LinkedList;

public class GetMassHistoryResponse extends QiWeiResponse {

    private MassHistoryInfoData data;

    public MassHistoryInfoData getData() {
        return data;
    }

    /**
     * One page of mass sends and the total count.
     */
    public static class MassHistoryInfoData {

        /**
         * The total for the query, whereas data holds only the current page, so count can be
         * larger than the list's size.
         */
        private int count;
        /**
         * Gson fills this from the reply's JSON array. It stays null when the reply has no such
         * key.
         */
        private LinkedList<MassHistoryInfo> data;

        public int getCount() {
            return count;
        }

        public LinkedList<MassHistoryInfo> getData() {
            return data;
        }
    }

    /**
     * A mass send (recall 1: recalled). sectionTypeShow 1 marks a section header row of the list.
     */
    public static class MassHistoryInfo {

        private String title;
        private String text;
        private String cover;
        private String url;
        private long createtime;
        private int submitCount;
        private int readCount;
        private int recall;
        private int sectionTypeShow;

        public String getTitle() {
            return title;
        }

        public String getText() {
            return text;
        }

        public String getCover() {
            return cover;
        }

        public String getUrl() {
            return url;
        }

        public long getCreatetime() {
            return createtime;
        }

        public int getSubmitCount() {
            return submitCount;
        }

        public int getReadCount() {
            return readCount;
        }

        public int getRecall() {
            return recall;
        }

        public void setRecall(int recall) {
            this.recall = recall;
        }

        public int getSectionTypeShow() {
            return sectionTypeShow;
        }

        /**
         * Setting 1 here turns an existing item into a header row of the list, without any server
         * call.
         */
        public void setSectionTypeShow(int sectionTypeShow) {
            this.sectionTypeShow = sectionTypeShow;
        }
    }
}
