/*
 * Holds one customer record as a plain data holder with no logic of its own. Gson sets the private
 * fields directly by reflection, so the setters matter only to code that builds or changes a
 * Customer by hand. Two fields use @SerializedName, so their JSON keys differ from their Java
 * names.
 */
package com.minevex.qiwei.database.customer;

import com.google.gson.annotations.SerializedName;

/**
 * A customer (subscriber) of a corp: a row of the customer table and an entry of a customer sync
 * (opCode 1 save, 2 delete). type and additionalInfo go by their column names customerType and
 * additional.
 */
public class Customer {

    private String customerId;
    private String customerName;
    private String corpId;
    /**
     * state and status are separate int fields that Gson fills from separate keys; setting one
     * never changes the other.
     */
    private int state;
    private int gender;
    private String gravatar;
    private String spell;
    private String phone;
    private String mobile;
    private String signature;
    private int status;
    /**
     * Gson reads the JSON key customerType into type and writes it back under the same key, so
     * JSON produced from this class matches what the sync sends.
     */
    @SerializedName("customerType")
    private int type;
    /**
     * Like type, this field is read from and written to JSON under the key additional, never under
     * additionalInfo.
     */
    @SerializedName("additional")
    private String additionalInfo;
    /**
     * Primitive ints such as score, gender and opCode stay 0 when the JSON leaves them out, so a
     * stored 0 cannot be told apart from a missing value.
     */
    private int score;
    private String remark;
    private int opCode;

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCorpId() {
        return corpId;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getGravatar() {
        return gravatar;
    }

    public void setGravatar(String gravatar) {
        this.gravatar = gravatar;
    }

    public String getSpell() {
        return spell;
    }

    public void setSpell(String spell) {
        this.spell = spell;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(String additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getOpCode() {
        return opCode;
    }

    public void setOpCode(int opCode) {
        this.opCode = opCode;
    }
}
