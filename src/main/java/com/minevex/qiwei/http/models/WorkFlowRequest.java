package com.minevex.qiwei.http.models;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.database.message.ReceivedWorkFlowEvent;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;

/**
 * Body of a workflow operation. type picks the operation (41 creates, 42 to 49 act on an existing
 * workflow) and workflow holds its parameters: a workflow for 41, a WorkFlowBase for the others.
 * key and timestamp are what startCreateWorkFlow hands to the handler.
 */
public class WorkFlowRequest implements QiWeiRequest {

    private String token;
    private int type;
    private String corpId;
    private int channel;
    private String[] targets;
    private Object workflow;
    public String key;
    public long timestamp;

    public void setToken(String token) {
        this.token = token;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCorpId() {
        return corpId;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public String[] getTargets() {
        return targets;
    }

    public void setTargets(String[] targets) {
        this.targets = targets;
    }

    public Object getworkflow() {
        return workflow;
    }

    public void setworkflow(Object workflow) {
        this.workflow = workflow;
    }

    @Override
    public HttpEntity toEntity() {
        Gson gson = ProviderFactory.getGson();
        String jsonStr = gson.toJson(this, WorkFlowRequest.class);
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonStr, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * One attachment of a workflow, work log or panel entry: its url and type, the file details
     * and, for images, where it was taken.
     */
    public static class ReceivedAttachmentInfo {

        private String url;
        private int type;
        private String name;
        private String fileName;
        private String fileSize;
        private String srcUrl;
        private String srcSize;
        private int opCode;
        private int hasLocation;
        private String latitude;
        private String longitude;
        private String address;
        private CheckSuminfo checkSum;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public String getFileSize() {
            return fileSize;
        }

        public void setFileSize(String fileSize) {
            this.fileSize = fileSize;
        }

        public String getSrcUrl() {
            return srcUrl;
        }

        public String getSrcSize() {
            return srcSize;
        }

        public void setSrcSize(String srcSize) {
            this.srcSize = srcSize;
        }

        public int getOpCode() {
            return opCode;
        }

        public void setOpCode(int opCode) {
            this.opCode = opCode;
        }

        public int getHasLocation() {
            return hasLocation;
        }

        public void setHasLocation(int hasLocation) {
            this.hasLocation = hasLocation;
        }

        public String getLatitude() {
            return latitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public CheckSuminfo getCheckSum() {
            return checkSum;
        }

        public void setCheckSum(CheckSuminfo checkSum) {
            this.checkSum = checkSum;
        }
    }

    /**
     * One form entry of a workflow or work log.
     */
    public static class workflowContentInfo {

        public String id;
        public String key;
        public String value;
        public int type;
    }

    /**
     * Parameters of an operation on an existing workflow: which workflow and event, the text
     * entered and, where the operation sends them, the edited snapshot and the progress state.
     */
    public static class WorkFlowBase {

        public long workflowId;
        public long eventId;
        public String content;
        public ReceivedWorkFlowEvent.WfSnapshot snapshot;
        public int state;
    }

    /**
     * Parameters of a new workflow: module, title, form, attachments and the workflow it follows
     * (associateId 0 when none).
     */
    public static class workflow {

        public int moduleId;
        public String title;
        public ArrayList<workflowContentInfo> content;
        public ArrayList<ReceivedAttachmentInfo> attachment;
        public long associateId;
        public long associateModuleId;
    }
}
