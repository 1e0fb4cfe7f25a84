/*
 * Carries one join invitation from the sync and turns it into a Corp through initToCorp, which
 * copies every field across one to one, renaming name to corpName and logoUrl to logo.
 */
package com.minevex.qiwei.database.contact;

/**
 * An invitation to join a corp, as the message sync sends it under "newOffers" (opCode 1 invite,
 * 2 withdrawn). Its fields are the needJoinCorp columns.
 */
public class JoinNewOffer {

    private String corpId;
    private String name;
    private String logoUrl;
    private String linkman;
    private String linkmobile;
    private long joinTime;
    private int opCode;

    public String getCorpId() {
        return corpId;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getLinkman() {
        return linkman;
    }

    public void setLinkman(String linkman) {
        this.linkman = linkman;
    }

    public String getLinkmobile() {
        return linkmobile;
    }

    public void setLinkmobile(String linkmobile) {
        this.linkmobile = linkmobile;
    }

    public long getJoinTime() {
        return joinTime;
    }

    public void setJoinTime(long joinTime) {
        this.joinTime = joinTime;
    }

    public int getOpCode() {
        return opCode;
    }

    public void setOpCode(int opCode) {
        this.opCode = opCode;
    }

    /**
     * The offer as the Corp that ContactAO.saveNeedJoinCorp stores.
     */
    public Corp initToCorp() {
        // A new Corp is built on each call, so later changes to the returned object do not touch
        // this offer, and calling twice gives two separate objects.
        Corp corp = new Corp();
        corp.setCorpId(corpId);
        corp.setCorpName(name);
        corp.setLogo(logoUrl);
        corp.setLinkman(linkman);
        corp.setLinkmobile(linkmobile);
        corp.setJoinTime(joinTime);
        // opCode is carried over unchanged, so whatever stores the Corp can still tell an
        // invitation from a withdrawn one.
        corp.setOpCode(opCode);
        return corp;
    }
}
