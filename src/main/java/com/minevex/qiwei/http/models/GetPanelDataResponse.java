/*
 * Models panel data records returned by the server. Each PanelDataInfo holds module, panel, corp
 * and staff ids, a timestamp, start and end times for the panel data, a location and a work log.
 * Gson can build one through the no-argument constructor. Code can also build one from a
 * JsonObject, which reads only the four ids, the timestamp and the panelContent object.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.database.dynamicpanels.QianDaoLocation;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.LinkedList;

public class GetPanelDataResponse extends QiWeiResponse {
    private LinkedList<PanelDataInfo> data;

    public LinkedList<PanelDataInfo> getData() {
        return this.data;
    }

    public void setData(LinkedList<PanelDataInfo> data) {
        this.data = data;
    }

    public static class PanelDataInfo {
        private long moduleId;
        private long panelId;
        private String corpId;
        private long timestamp;
        private String staffId;
        private long panelDataStartTimestamp;//面板数据的开始时间
        private long panelDataEndTimestamp;//面板数据的结束时间

        public long getPanelDataEndTimestamp() {
            return panelDataEndTimestamp;
        }

        public void setPanelDataEndTimestamp(long panelDataEndTimestamp) {
            this.panelDataEndTimestamp = panelDataEndTimestamp;
        }

        public long getPanelDataStartTimestamp() {
            return panelDataStartTimestamp;
        }

        public void setPanelDataStartTimestamp(long panelDataStartTimestamp) {
            this.panelDataStartTimestamp = panelDataStartTimestamp;
        }

        public String getStaffId() {
            return this.staffId;
        }

        public void setStaffId(String staffId) {
            this.staffId = staffId;
        }

        public long getTimestamp() {
            return this.timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        /**
         * Set only by Gson or setLocation. The JsonObject constructor leaves it null.
         */
        private QianDaoLocation location;
        private SaveWorkLogRequest.WorkLogInfo workLogInfo;

        public QianDaoLocation getLocation() {
            return this.location;
        }

        public void setLocation(QianDaoLocation location) {
            this.location = location;
        }

        public SaveWorkLogRequest.WorkLogInfo getWorkLogInfo() {
            return this.workLogInfo;
        }

        public void setWorkLogInfo(SaveWorkLogRequest.WorkLogInfo workLogInfo) {
            this.workLogInfo = workLogInfo;
        }

        public long getModuleId() {
            return this.moduleId;
        }

        public void setModuleId(long moduleId) {
            this.moduleId = moduleId;
        }

        public long getPanelId() {
            return this.panelId;
        }

        public void setPanelId(long panelId) {
            this.panelId = panelId;
        }

        public String getCorpId() {
            return this.corpId;
        }

        public void setCorpId(String corpId) {
            this.corpId = corpId;
        }

        /**
         * No-argument constructor so Gson, or a caller using setters, can create an empty
         * instance.
         */
        public PanelDataInfo() {

        }

        /**
         * Each lookup throws if its key is missing, because get returns null, or if the value is
         * JSON null or of the wrong type. For example, "staffId": null fails in getAsString. The
         * start and end times stay 0 and location stays null.
         */
        public PanelDataInfo(JsonObject jsonObject) {
            panelId = jsonObject.get("panelId").getAsLong();
            moduleId = jsonObject.get("moduleId").getAsLong();
            corpId = jsonObject.get("corpId").getAsString();
            timestamp = jsonObject.get("timestamp").getAsLong();
            staffId = jsonObject.get("staffId").getAsString();
            Gson gson = ProviderFactory.getGson();

            // panelContent must be a JSON object, and its fields are always mapped onto
            // SaveWorkLogRequest.WorkLogInfo.
            JsonObject content = jsonObject.get("panelContent").getAsJsonObject();
            workLogInfo = gson.fromJson(content,
                    SaveWorkLogRequest.WorkLogInfo.class);


        }
    }


}
