/*
 * Holds one contact list row: a corp, a staff member, an assistant name, a section name and an int
 * type, each set independently, so any of them may be unset for a given row.
 */
package com.minevex.qiwei.adapter.models;

import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.database.contact.Staff;

/**
 * <p>
 * 用于存储一些 用于显示在列表的数据
 */
public class ContactCorpDigest {

    private Corp corp;

    private Staff staff;

    private String assistantName;

    private String sectionName;

    /**
     * A plain int that the list code sets; defaults to 0 when never set.
     */
    private int type;

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Corp getCorp() {
        return corp;
    }

    public void setCorp(Corp corp) {
        this.corp = corp;
    }

    public Staff getStaff() {
        return staff;
    }

    public void setStaff(Staff staff) {
        this.staff = staff;
    }

    public String getAssistantName() {
        return assistantName;
    }

    public void setAssistantName(String assistantName) {
        this.assistantName = assistantName;
    }
}
