/*
 * Response model for panel data counts, in two levels. Each GetPanelDataCountResponseData has a
 * long groupId and two lists of GetPanelDataCountResponseStaffData, named dataInfo and subGroups.
 * Each staff entry holds a staffId, a count and a string groupId. Gson fills everything from the
 * reply JSON, and any list the reply leaves out stays null.
 */
package com.minevex.qiwei.http.models;

import java.util.LinkedList;

public class GetPanelDataCountResponse extends QiWeiResponse {

    private LinkedList<GetPanelDataCountResponseData> data;


    public LinkedList<GetPanelDataCountResponseData> getData() {
        return this.data;
    }

    public void setData(LinkedList<GetPanelDataCountResponseData> data) {
        this.data = data;
    }


    public static class GetPanelDataCountResponseStaffData {
        private String staffId;// 员工id
        private int count;// 统计数目
        /**
         * This groupId is a String, while GetPanelDataCountResponseData keeps groupId as a long,
         * so the two need converting before they can be compared.
         */
        private String groupId;// 部门id


        public int getCount() {
            return this.count;
        }

        public void setCount(int count) {
            this.count = count;
        }


        public String getStaffId() {
            return staffId;
        }

        public void setStaffId(String staffId) {
            this.staffId = staffId;
        }

        public String getGroupId() {
            return this.groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }
    }

    public static class GetPanelDataCountResponseData {
        private LinkedList<GetPanelDataCountResponseStaffData> dataInfo;// 统计数据
        private long groupId;// 部门id
        /**
         * subGroups reuses the staff entry type, so each element is a flat staffId, count and
         * groupId record with no nested lists of its own.
         */
        private LinkedList<GetPanelDataCountResponseStaffData> subGroups;

        public LinkedList<GetPanelDataCountResponseStaffData> getDataInfo() {
            return dataInfo;
        }

        public void setDataInfo(LinkedList<GetPanelDataCountResponseStaffData> dataInfo) {
            this.dataInfo = dataInfo;
        }

        public long getGroupId() {
            return groupId;
        }

        public void setGroupId(long groupId) {
            this.groupId = groupId;
        }

        public LinkedList<GetPanelDataCountResponseStaffData> getSubGroups() {
            return subGroups;
        }

        public void setSubGroups(LinkedList<GetPanelDataCountResponseStaffData> subGroups) {
            this.subGroups = subGroups;
        }
    }

}
