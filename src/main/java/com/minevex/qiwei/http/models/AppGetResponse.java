/*
 * Maps the publications reply. data is a list of entries. Each entry gives ids, a type and an
 * opCode, sender details, a url and a count, a content block and attachments. Gson fills all of it
 * from the JSON keys that match the field names. The content block is always parsed as
 * PublishInfo, which extends PostInfo. Notice entries therefore use the same class as papers, and
 * img and index keep their defaults when the JSON lacks them.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.database.message.AppAttachment;

import java.util.LinkedList;

public class AppGetResponse extends QiWeiResponse {

    /**
     * A list, not a single object; it stays null when the body has no data key.
     */
    private LinkedList<AppGetResponseData> data;

    public LinkedList<AppGetResponseData> getData() {
        return data;
    }

    /**
     * One publication: type 21 a notice, 22 and 24 a paper; opCode says whether to keep or delete
     * it.
     */
    public static class AppGetResponseData {

        /**
         * guid, together with opCode, is the value a caller has for matching an entry to one it
         * already holds.
         */
        private String guid;
        private String corpId;
        /**
         * columnId and sendtime are longs, so large server ids and times are kept unchanged.
         */
        private long columnId;
        private int type;
        private int opCode;
        private String sender;
        /**
         * userId has a getter but no setter; only Gson assigns it.
         */
        private String userId;
        private long sendtime;
        private String url;
        private int count;
        /**
         * Typed as PublishInfo for every publication type, so notices and papers share one parsed
         * shape.
         */
        private PublishInfo content;
        /**
         * AppAttachment items are parsed with that class's own field names; this list is null if
         * the key is missing.
         */
        private LinkedList<AppAttachment> attachments;

        public String getGuid() {
            return guid;
        }

        public void setGuid(String guid) {
            this.guid = guid;
        }

        public String getCorpId() {
            return corpId;
        }

        public void setCorpId(String corpId) {
            this.corpId = corpId;
        }

        public long getColumnId() {
            return columnId;
        }

        public void setColumnId(long columnId) {
            this.columnId = columnId;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getOpCode() {
            return opCode;
        }

        public void setOpCode(int opCode) {
            this.opCode = opCode;
        }

        public String getSender() {
            return sender;
        }

        public void setSender(String sender) {
            this.sender = sender;
        }

        public String getUserId() {
            return userId;
        }

        public long getSendtime() {
            return sendtime;
        }

        public void setSendtime(long sendtime) {
            this.sendtime = sendtime;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public PublishInfo getContent() {
            return content;
        }

        public void setContent(PublishInfo content) {
            this.content = content;
        }

        public LinkedList<AppAttachment> getAttachments() {
            return attachments;
        }

        public void setAttachments(LinkedList<AppAttachment> attachments) {
            this.attachments = attachments;
        }
    }

    /**
     * What a notice shows.
     */
    public static class PostInfo {

        /**
         * type here is a String, separate from the int type of the enclosing entry.
         */
        private String type;
        private String title;
        /**
         * context is read from a JSON key of that exact spelling.
         */
        private String context;
        private String inscribe;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContext() {
            return context;
        }

        public void setContext(String context) {
            this.context = context;
        }

        public String getInscribe() {
            return inscribe;
        }

        public void setInscribe(String inscribe) {
            this.inscribe = inscribe;
        }
    }

    /**
     * What a paper shows: a notice's fields plus a picture and its place in the paper.
     */
    public static class PublishInfo extends PostInfo {

        /**
         * img is the picture a paper shows; it stays null for entries that send none.
         */
        private String img;
        /**
         * index has a setter but no getter here, so it is set by Gson or setIndex and exposed only
         * if serialized again.
         */
        private int index;

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public void setIndex(int index) {
            this.index = index;
        }
    }
}
