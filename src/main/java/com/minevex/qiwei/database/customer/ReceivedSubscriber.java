/*
 * Wraps a batch of received customer data: a top-level dataType and timestamp plus a list of
 * CorpCustomerData. Each entry has its own corpId and dataType and separate lists of customers,
 * customers still under review, and customer groups, so one object can carry several companies at
 * once. Lists are stored and returned as the same objects, and any list absent from the JSON stays
 * null.
 */
package com.minevex.qiwei.database.customer;

import java.util.LinkedList;

public class ReceivedSubscriber {

    private int dataType;
    private long timestamp;
    private LinkedList<CorpCustomerData> data;


    public LinkedList<CorpCustomerData> getData() {
        return data;
    }

    public void setData(LinkedList<CorpCustomerData> data) {
        this.data = data;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }


    /**
     * The dataType here is separate from the outer one, and nothing in the class keeps the two
     * equal.
     */
    public static class CorpCustomerData {


        private String corpId;
        private int dataType;
        private LinkedList<Customer> subscribers; //客户列表
        private LinkedList<Customer> unAuditSubscribers; //审核中客户列表
        /**
         * Groups arrive as full CustomerGroup objects, so each may carry its own subscriber
         * relations too.
         */
        private LinkedList<CustomerGroup> categorys; // 客户分组

        public LinkedList<CustomerGroup> getCategorys() {
            return categorys;
        }

        public void setCategorys(LinkedList<CustomerGroup> categorys) {
            this.categorys = categorys;
        }

        public String getCorpId() {
            return corpId;
        }

        public void setCorpId(String corpId) {
            this.corpId = corpId;
        }

        public int getDataType() {
            return dataType;
        }

        public void setDataType(int dataType) {
            this.dataType = dataType;
        }


        public LinkedList<Customer> getSubscribers() {
            return subscribers;
        }

        public void setSubscribers(LinkedList<Customer> subscribers) {
            this.subscribers = subscribers;
        }

        public LinkedList<Customer> getUnAuditSubscribers() {
            return unAuditSubscribers;
        }

        public void setUnAuditSubscribers(LinkedList<Customer> unAuditSubscribers) {
            this.unAuditSubscribers = unAuditSubscribers;
        }

    }
}
