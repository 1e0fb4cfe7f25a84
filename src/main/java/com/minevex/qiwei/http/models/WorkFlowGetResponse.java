/*
 * Parsed reply holding full workflows. code and msg come from QiWeiResponse, and data is a list of
 * entries, each with its fields, attachments, linked workflows and events, all filled by Gson.
 * Attachments and events reuse WorkFlowRequest.ReceivedAttachmentInfo and ReceivedWorkFlowEvent,
 * so the same types describe what is sent and what is read back.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.database.message.ReceivedWorkFlow;
import com.minevex.qiwei.database.message.ReceivedWorkFlowEvent;
import com.google.gson.JsonElement;

import java.util.LinkedList;

public class WorkFlowGetResponse extends QiWeiResponse {

    /**
     * Gson leaves this null when the reply has no data key.
     */
    private LinkedList<workflowGetResponseData> data;

    public LinkedList<workflowGetResponseData> getData() {
        return data;
    }

    /**
     * A workflow as the server holds it, with all its events. content is kept as the JSON it came
     * in, since it is stored as text.
     */
    public static class workflowGetResponseData {

        private long id;
        /**
         * An int here, while the statistics requests send moduleId as a string.
         */
        private int moduleId;
        private String corpId;
        private String uid;
        private String title;
        /**
         * Typed as JsonElement, so Gson accepts any JSON shape here (object, array or string)
         * without a fixed class; calling toString on it gives back the JSON text.
         */
        private JsonElement content;
        private int state;
        private long createTime;
        private long timestamp;
        private String checksum;
        private String cancelContent;
        private LinkedList<WorkFlowRequest.ReceivedAttachmentInfo> attachment;
        private LinkedList<String> observers;
        /**
         * preOrder is a single linked workflow and postorder is a list. Gson matches keys by these
         * field names unless the shared instance sets a naming policy, so their differing case
         * matters.
         */
        private ReceivedWorkFlow.AssociateWfInfo preOrder;
        private LinkedList<ReceivedWorkFlow.AssociateWfInfo> postorder;
        private LinkedList<ReceivedWorkFlowEvent> events;

        public long getId() {
            return id;
        }

        public int getModuleId() {
            return moduleId;
        }

        public String getCorpId() {
            return corpId;
        }

        public String getUid() {
            return uid;
        }

        public String getTitle() {
            return title;
        }

        public JsonElement getContent() {
            return content;
        }

        public int getState() {
            return state;
        }

        public long getCreateTime() {
            return createTime;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public String getChecksum() {
            return checksum;
        }

        public String getCancelContent() {
            return cancelContent;
        }

        public LinkedList<WorkFlowRequest.ReceivedAttachmentInfo> getAttachment() {
            return attachment;
        }

        /**
         * The only setter in the class, so a caller can replace the attachment list after parsing
         * while every other field stays as Gson filled it.
         */
        public void setAttachment(LinkedList<WorkFlowRequest.ReceivedAttachmentInfo> attachment) {
            this.attachment = attachment;
        }

        public LinkedList<String> getObservers() {
            return observers;
        }

        public ReceivedWorkFlow.AssociateWfInfo getPreOrder() {
            return preOrder;
        }

        public LinkedList<ReceivedWorkFlow.AssociateWfInfo> getPostorder() {
            return postorder;
        }

        public LinkedList<ReceivedWorkFlowEvent> getEvents() {
            return events;
        }
    }
}
