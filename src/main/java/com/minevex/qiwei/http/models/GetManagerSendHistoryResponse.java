/*
 * Models one page of a manager's sent advertisements: data holds the total count and a list of
 * ManagerAdInfo entries. Each entry has a title, summary, cover, link, create time, and send and
 * read counts. Gson fills all of it from the reply, and the classes expose getters only.
 */
package com.minevex.qiwei.http.models;

import java.util.LinkedList;

public class GetManagerSendHistoryResponse extends QiWeiResponse {

    private ManagerAdInfoData data;

    public ManagerAdInfoData getData() {
        return data;
    }

    /**
     * One page of sent advertisements and the total count.
     */
    public static class ManagerAdInfoData {

        /**
         * The total across all pages, which can be larger than the list beside it; comparing the
         * two tells whether more pages remain.
         */
        private int count;
        private LinkedList<ManagerAdInfo> data;

        public int getCount() {
            return count;
        }

        public LinkedList<ManagerAdInfo> getData() {
            return data;
        }
    }

    public static class ManagerAdInfo {

        private String title;
        private String summary;
        private String cover;
        private String adUrl;
        private long createtime;
        private int sendCount;
        private int readCount;

        public String getTitle() {
            return title;
        }

        public String getSummary() {
            return summary;
        }

        public String getCover() {
            return cover;
        }

        public String getAdUrl() {
            return adUrl;
        }

        public long getCreatetime() {
            return createtime;
        }

        public int getSendCount() {
            return sendCount;
        }

        public int getReadCount() {
            return readCount;
        }
    }
}
