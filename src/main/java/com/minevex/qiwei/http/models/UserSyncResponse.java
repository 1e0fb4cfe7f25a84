/*
 * Parsed reply to the profile request. code and msg come from QiWeiResponse, and data holds the
 * user's id, name, phone, gender, avatar and signature, all filled by Gson.
 */
package com.minevex.qiwei.http.models;

public class UserSyncResponse extends QiWeiResponse {

    private UserSyncResponseData data;

    public UserSyncResponseData getData() {
        return data;
    }

    /**
     * The user's profile.
     */
    public static class UserSyncResponseData {

        private long id;
        private String name;
        private String phone;
        /**
         * An int code kept exactly as the server sends it; it is 0 when the key is absent.
         */
        private int gender;
        private String gravatar;
        private String signature;

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public int getGender() {
            return gender;
        }

        public String getGravatar() {
            return gravatar;
        }

        public String getSignature() {
            return signature;
        }
    }
}
