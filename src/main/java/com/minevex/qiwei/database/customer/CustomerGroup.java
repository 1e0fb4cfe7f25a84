/*
 * Holds a customer group for Gson mapping: the JSON keys "name" and "id" map onto
 * customerGroupName and customerGroupId, corpId carries both project skip annotations, and
 * subscribers holds CustomerGroupRelation entries.
 */
package com.minevex.qiwei.database.customer;

import com.minevex.qiwei.json.SkipDeserialization;
import com.minevex.qiwei.json.SkipSerialization;
import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;

public class CustomerGroup {

    @SkipDeserialization
    @SkipSerialization
    private String corpId;

    @SerializedName("name")
    private String customerGroupName;


    @SerializedName("id")
    private String customerGroupId;


    private int opCode;


    private String spell;


    /**
     * Null unless set or present in the JSON; the setter stores the given list itself, so later
     * changes to that list show through getSubscribers.
     */
    private LinkedList<CustomerGroupRelation> subscribers;

    public String getCorpId() {
        return corpId;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }


    public String getCustomerGroupName() {
        return customerGroupName;
    }

    public void setCustomerGroupName(String customerGroupName) {
        this.customerGroupName = customerGroupName;
    }

    public String getCustomerGroupId() {
        return customerGroupId;
    }

    public void setCustomerGroupId(String customerGroupId) {
        this.customerGroupId = customerGroupId;
    }


    public int getOpCode() {
        return opCode;
    }

    public void setOpCode(int opCode) {
        this.opCode = opCode;
    }

    public String getSpell() {
        return spell;
    }

    public void setSpell(String spell) {
        this.spell = spell;
    }

    public LinkedList<CustomerGroupRelation> getSubscribers() {
        return subscribers;
    }

    public void setSubscribers(LinkedList<CustomerGroupRelation> subscribers) {
        this.subscribers = subscribers;
    }
}
