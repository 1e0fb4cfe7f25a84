package com.minevex.qiwei.http.models;

public class OpenAccountResponse extends QiWeiResponse {

    private OpenAccountData data;

    public OpenAccountData getData() {
        return data;
    }

    /**
     * The session of the new account and the corp and root group created for it.
     */
    public static class OpenAccountData {

        private String token;
        private String corpId;
        private String groupId;

        public String getToken() {
            return token;
        }

        public String getCorpId() {
            return corpId;
        }

        public String getGroupId() {
            return groupId;
        }
    }
}
