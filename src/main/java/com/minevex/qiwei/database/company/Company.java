/*
 * Mutable record of a company as seen from one corp, filled through setters or from sync JSON with
 * no checks; opCode says what a sync wants done with it, and the remaining fields make up the
 * stored row.
 */
package com.minevex.qiwei.database.company;

import com.google.gson.annotations.SerializedName;

/**
 * A company (a group of corps with business reports) as linked to one corp: a row of c_company
 * and an entry of a company sync (opCode 1 save, 2 remove).
 */
public class Company {

    private String companyId;
    private String name;
    private String corpId;
    /**
     * Gson reads the wire key "logoUrl" into this field; without the annotation it would look for
     * "logo" and leave this field null.
     */
    @SerializedName("logoUrl")
    private String logo;
    private long createtime;
    private String alias;
    private int level;
    private int state;
    /**
     * Defaults to 0 when a sync omits it, and 0 is neither save nor remove.
     */
    private int opCode;

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCorpId() {
        return corpId;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getOpCode() {
        return opCode;
    }

    public void setOpCode(int opCode) {
        this.opCode = opCode;
    }
}
