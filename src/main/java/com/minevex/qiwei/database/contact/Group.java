package com.minevex.qiwei.database.contact;

import java.util.LinkedList;

/**
 * A group (department) of a corp: a row of the staffGroup table and an entry of a contact sync.
 * parentId 0 marks the corp's root group. pinyin is the list of syllables the server sends; pinyin2
 * (stored in the pinyin column) and shortPinyin are built from it. staffs carries the members a
 * sync sends with opCode bit 3.
 */
public class Group {

    private long id;
    private String name;
    private long parentId;
    private String corpId;
    private int members;
    private String logoUrl;
    private LinkedList<String> pinyin;
    private String pinyin2;
    private String shortPinyin;
    private long pos;
    private int opCode;
    private LinkedList<Staff> staffs;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public String getCorpId() {
        return corpId;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public int getMembers() {
        return members;
    }

    public void setMembers(int members) {
        this.members = members;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public LinkedList<String> getPinyin() {
        return pinyin;
    }

    public void setPinyin(LinkedList<String> pinyin) {
        this.pinyin = pinyin;
    }

    public String getPinyin2() {
        return pinyin2;
    }

    public void setPinyin2(String pinyin2) {
        this.pinyin2 = pinyin2;
    }

    public String getShortPinyin() {
        return shortPinyin;
    }

    public void setShortPinyin(String shortPinyin) {
        this.shortPinyin = shortPinyin;
    }

    public long getPos() {
        return pos;
    }

    public void setPos(long pos) {
        this.pos = pos;
    }

    public int getOpCode() {
        return opCode;
    }

    public void setOpCode(int opCode) {
        this.opCode = opCode;
    }

    public LinkedList<Staff> getStaffs() {
        return staffs;
    }

    public void setStaffs(LinkedList<Staff> staffs) {
        this.staffs = staffs;
    }
}
