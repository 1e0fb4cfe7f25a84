/*
 * Gson model of a text-send reply. data holds the server timestamp of the message.
 */
package com.minevex.qiwei.http.models;

public class MessageSendResponse extends QiWeiResponse {

    private MessageSendResponseData data;

    public MessageSendResponseData getData() {
        return data;
    }

    /**
     * The server time the message was sent at.
     */
    public static class MessageSendResponseData {

        private long timestamp;

        public long getTimestamp() {
            return timestamp;
        }
    }
}
