package com.minevex.qiwei.http.models;

import java.util.LinkedList;

public class AppConfigResponse extends QiWeiResponse {

    private AppConfigData data;

    public AppConfigData getData() {
        return data;
    }

    /**
     * The configuration items and the server time to ask from next.
     */
    public static class AppConfigData {

        private long timestamp;
        private LinkedList<AppConfigItem> configs;

        public long getTimestamp() {
            return timestamp;
        }

        public LinkedList<AppConfigItem> getConfigs() {
            return configs;
        }
    }

    /**
     * One configuration item (font, cover, ...): its value (mostly a url), version, and opCode 1 to
     * set it or any other to remove it.
     */
    public static class AppConfigItem {

        private String key;
        private String value;
        private int version;
        private int opCode;

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        public int getVersion() {
            return version;
        }

        public int getOpCode() {
            return opCode;
        }
    }
}
