/*
 * Reply holding a list of panel-data entries, one per staff member. Each entry can be filled
 * through setters or built by hand from a JsonObject. The manual constructor reads staffId and
 * turns each element of the panelDatas array into a GetPanelDataResponse.PanelDataInfo through
 * that type's JsonObject constructor.
 */
package com.minevex.qiwei.http.models;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;
import java.util.LinkedList;

public class GetCorpPanelDataResponse extends QiWeiResponse {
    private LinkedList<GetCorpPanelDataRequestData> data;

    public LinkedList<GetCorpPanelDataRequestData> getData() {
        return data;
    }

    public void setData(LinkedList<GetCorpPanelDataRequestData> data) {
        this.data = data;
    }

    public static class GetCorpPanelDataRequestData {
        private String staffId;
        private LinkedList<GetPanelDataResponse.PanelDataInfo> panelDatas;

        public LinkedList<GetPanelDataResponse.PanelDataInfo> getPanelDatas() {
            return panelDatas;
        }

        public void setPanelDatas(LinkedList<GetPanelDataResponse.PanelDataInfo> panelDatas) {
            this.panelDatas = panelDatas;
        }

        public String getStaffId() {
            return staffId;
        }

        public void setStaffId(String staffId) {
            this.staffId = staffId;
        }

        /**
         * Lets an entry start empty and be filled through its setters.
         */
        public GetCorpPanelDataRequestData(){

        }
        /**
         * Both "staffId" and "panelDatas" must be present. A missing key makes get return null, so
         * the next call throws a NullPointerException.
         */
        public GetCorpPanelDataRequestData(JsonObject jsonObject){
            staffId = jsonObject.get("staffId").getAsString();
            JsonArray jsonArray = jsonObject.get("panelDatas").getAsJsonArray();

            // Starts a new list each time, so the entries keep the JSON order. An array of two
            // objects yields two infos, and an empty array yields an empty list rather than null.
            panelDatas = new LinkedList<>();
            Iterator<JsonElement> iter = jsonArray.iterator();
           while (iter.hasNext()){
               // Every array element must be a JSON object; a number or string here throws a
               // ClassCastException.
               JsonObject  elementTemp = (JsonObject)iter.next();
               GetPanelDataResponse.PanelDataInfo info = new GetPanelDataResponse.PanelDataInfo(elementTemp);

               panelDatas.add(info);
           }
        }
    }
}
