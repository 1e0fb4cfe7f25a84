/*
 * Gson model of a sign-in query reply. data holds a map centre given by city name, lat and lng,
 * the counts of staff who did and did not sign in, and the list of sign-ins themselves.
 */
package com.minevex.qiwei.http.models;

import java.util.LinkedList;

public class GetSignInfoResponse extends QiWeiResponse {

    private GetSignInfoData data;

    public GetSignInfoData getData() {
        return data;
    }

    /**
     * The sign-ins of a day and the city they centre on.
     */
    public static class GetSignInfoData {

        private String cityName;
        /**
         * Latitude and longitude arrive as strings, so callers must parse them before doing any
         * arithmetic.
         */
        private String lat;
        private String lng;
        private int submitCount;
        /**
         * Counts people who did not sign in. They have no entries in submitDatas, so it cannot be
         * derived from that list.
         */
        private int notSubmitCount;
        private LinkedList<SignInfo> submitDatas;

        public String getCityName() {
            return cityName;
        }

        public String getLat() {
            return lat;
        }

        public String getLng() {
            return lng;
        }

        public int getSubmitCount() {
            return submitCount;
        }

        public int getNotSubmitCount() {
            return notSubmitCount;
        }

        public LinkedList<SignInfo> getSubmitDatas() {
            return submitDatas;
        }
    }

    /**
     * One sign-in: who, when, the district name and position as [longitude, latitude].
     */
    public static class SignInfo {

        public String id;
        public String staffId;
        public String name;
        public String time;
        public String adname;
        /**
         * Element 0 is the longitude and element 1 the latitude, the reverse of the lat and lng
         * order above.
         */
        public String[] position;
    }
}
