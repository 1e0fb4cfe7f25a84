/*
 * A plain data holder for one column that is filled from the sync and mapped to its table; it has
 * no logic of its own.
 */
package com.minevex.qiwei.database.message;

/**
 * A public column of a corp, as the message sync sends it under "columnsNew" (opCode 2 removes it)
 * and as c_appColumns keeps it.
 */
public class AppColumn {

    private long id;
    private String corpId;
    private String title;
    /**
     * An int flag rather than a boolean; like the other ints, it stays 0 when the JSON leaves it
     * out.
     */
    private int isSticky;
    private String logo;
    private long timestamp;
    /**
     * Kept next to the stored fields so the code handling the sync can decide from it whether to
     * save the row or remove it.
     */
    private int opCode;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCorpId() {
        return corpId;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIsSticky() {
        return isSticky;
    }

    public void setIsSticky(int isSticky) {
        this.isSticky = isSticky;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getOpCode() {
        return opCode;
    }

    public void setOpCode(int opCode) {
        this.opCode = opCode;
    }
}
