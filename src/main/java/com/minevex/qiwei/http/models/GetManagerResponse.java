/*
 * Models the reply that lists a corp's managers: Gson fills a list of ManagerInfo entries, each
 * with an id, name, gender and gravatar, which are read back through getters.
 */
package com.minevex.qiwei.http.models;

import java.util.LinkedList;

public class GetManagerResponse extends QiWeiResponse {

    private LinkedList<ManagerInfo> data;

    public LinkedList<ManagerInfo> getData() {
        return data;
    }

    public static class ManagerInfo {

        private String id;
        private String name;
        /**
         * An int that is 0 when the JSON has no gender key.
         */
        private int gender;
        private String gravatar;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getGender() {
            return gender;
        }

        public String getGravatar() {
            return gravatar;
        }
    }
}
