/*
 * Holds a workflow as received and builds the stored WorkFlow model through toWorkFlow. The form
 * content stays a raw JsonElement here, and toWorkFlow serializes it to a JSON string with the
 * shared Gson. toWorkFlow copies the id, title, uid, module, times, corp, checksum, state,
 * preorder and postorder links, cancel text and observers, but not attachment, role or opCode.
 * AssociateWfInfo and ContentKeyValue are Serializable value holders. ContentKeyValue is also the
 * item type of ReceivedWorkFlowEvent.WfSnapshot.content, so changing its fields changes snapshots
 * too.
 */
package com.minevex.qiwei.database.message;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.database.workflow.WorkFlow;
import com.minevex.qiwei.http.models.WorkFlowRequest;
import com.google.gson.JsonElement;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * A workflow as the message sync sends it under "workflow2" (opCode 0: the whole workflow, else a
 * change of state). content is the form as a JSON list of id/key/value items.
 */
public class ReceivedWorkFlow {

    private long id;
    private int moduleId;
    private String corpId;
    private String uid;
    private String title;
    /**
     * Held as a JsonElement so any JSON shape is accepted without a fixed model; toWorkFlow turns
     * it into text.
     */
    private JsonElement content;
    private int state;
    private long createTime;
    private long timestamp;
    private String checksum;
    private String cancelContent;
    /**
     * attachment, role and opCode are not read by toWorkFlow and stay available to the caller.
     */
    private LinkedList<WorkFlowRequest.ReceivedAttachmentInfo> attachment;
    private LinkedList<String> observers;
    private AssociateWfInfo preorder;
    private LinkedList<AssociateWfInfo> postorder;
    private int role;
    private int opCode;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public String getCorpId() {
        return corpId;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public JsonElement getContent() {
        return content;
    }

    public void setContent(JsonElement content) {
        this.content = content;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public String getCancelContent() {
        return cancelContent;
    }

    public void setCancelContent(String cancelContent) {
        this.cancelContent = cancelContent;
    }

    public LinkedList<WorkFlowRequest.ReceivedAttachmentInfo> getAttachment() {
        return attachment;
    }

    public void setAttachment(LinkedList<WorkFlowRequest.ReceivedAttachmentInfo> attachment) {
        this.attachment = attachment;
    }

    public LinkedList<String> getObservers() {
        return observers;
    }

    public void setObservers(LinkedList<String> observers) {
        this.observers = observers;
    }

    public AssociateWfInfo getPreorder() {
        return preorder;
    }

    public void setPreorder(AssociateWfInfo preorder) {
        this.preorder = preorder;
    }

    public LinkedList<AssociateWfInfo> getPostorder() {
        return postorder;
    }

    public void setPostorder(LinkedList<AssociateWfInfo> postorder) {
        this.postorder = postorder;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public int getOpCode() {
        return opCode;
    }

    public void setOpCode(int opCode) {
        this.opCode = opCode;
    }

    /**
     * The workflow to store; the sync adds the local timestamps, read state, role and attachments.
     */
    public WorkFlow toWorkFlow() {
        // Builds a new WorkFlow on every call, so repeated calls give separate objects filled from
        // the same current fields.
        WorkFlow workFlow = new WorkFlow();
        workFlow.setWorkFlowId(id);
        workFlow.setTitle(title);
        workFlow.setUid(uid);
        // Null content becomes "". Otherwise the tree is written back as compact JSON, so a form
        // list [ {"id":"1", "key":"a", "value":"b"} ] is stored as
        // [{"id":"1","key":"a","value":"b"}].
        workFlow.setContent(content == null ? "" : ProviderFactory.getGson().toJsonTree(content).toString());
        workFlow.setModuleId(moduleId);
        workFlow.setCreateTime(createTime);
        workFlow.setTimeStamp(timestamp);
        workFlow.setCorpId(corpId);
        workFlow.setChecksum(checksum);
        // The received state goes into the WorkFlow's status.
        workFlow.setStatus(state);
        // setPreOder and setPostOders are spelled this way in WorkFlow.
        workFlow.setPreOder(preorder);
        workFlow.setPostOders(postorder);
        workFlow.setCancelContent(cancelContent);
        workFlow.setObservers(observers);
        return workFlow;
    }

    /**
     * A workflow linked before or after another one. type carries the module id of a preorder as
     * the server sends it.
     */
    public static class AssociateWfInfo implements Serializable {

        private long id;
        /**
         * moduleId is a long here but an int in ReceivedWorkFlow, so copying this value there
         * needs a narrowing cast.
         */
        private long moduleId;
        private String type;
        private String summary;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public long getModuleId() {
            return moduleId;
        }

        public void setModuleId(long moduleId) {
            this.moduleId = moduleId;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getSummary() {
            return summary;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }
    }

    /**
     * One form value of a workflow.
     */
    public static class ContentKeyValue implements Serializable {

        /**
         * id, key and value are all text, so numbers or dates in a form arrive as strings.
         */
        private String id;
        private String key;
        private String value;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
