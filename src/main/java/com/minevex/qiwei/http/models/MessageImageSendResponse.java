/*
 * Gson model of the image-send reply. It carries only the server timestamp inside data.
 */
package com.minevex.qiwei.http.models;

public class MessageImageSendResponse extends QiWeiResponse {

    private MessageImageSendResponseData data;

    public MessageImageSendResponseData getData() {
        return data;
    }

    /**
     * The server time the images were sent at.
     */
    public static class MessageImageSendResponseData {

        /**
         * The unit is the server's own, and this value is kept as it arrives.
         */
        private long timestamp;

        public long getTimestamp() {
            return timestamp;
        }
    }
}
