package com.minevex.qiwei.database.customer;

/**
 * A customer in a customer group: a row of customerGroupRelation, and an entry of a group's
 * subscribers in a customer sync (opCode 1 add, 2 remove).
 */
public class CustomerGroupRelation {

    private String customerGroupId;
    private String customerId;
    private int opCode;

    public String getCustomerGroupId() {
        return customerGroupId;
    }

    public void setCustomerGroupId(String customerGroupId) {
        this.customerGroupId = customerGroupId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public int getOpCode() {
        return opCode;
    }

    public void setOpCode(int opCode) {
        this.opCode = opCode;
    }
}
