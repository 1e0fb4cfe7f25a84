/*
 * Reads an audit-agreement reply: the common response fields plus a data object with the
 * advertisement's uuid and state.
 */
package com.minevex.qiwei.http.models;

public class AdvertisementAuditAgreeResponse extends QiWeiResponse {

    /**
     * Gson fills this from the body's data key; it stays null when the key is absent.
     */
    private AgreeData data;

    public AgreeData getData() {
        return data;
    }

    /**
     * The advertisement's new audit state.
     */
    public static class AgreeData {

        private String uuid;
        private int state;

        public String getUuid() {
            return uuid;
        }

        public int getState() {
            return state;
        }
    }
}
