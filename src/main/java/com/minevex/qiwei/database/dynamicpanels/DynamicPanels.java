/*
 * Row model for a dynamic panel, built either empty and filled through setters, or straight from a
 * database Cursor positioned on a row. The Cursor constructor copies each column by its name into
 * the matching field. It keeps menus, URLs, actions, parameters and statisticians as raw strings,
 * with no parsing here. opCode has no column and is set only through its setter.
 */
package com.minevex.qiwei.database.dynamicpanels;

import android.database.Cursor;

/**
 * 动态面板数据库javaBean
 */
@SuppressWarnings("serial")
public class DynamicPanels {

    /**
     * panelId is the only long field and is read with getLong; corpId is kept as a string, unlike
     * the int corpId of the Dp*Param classes.
     */
    private long panelId;
    private String corpId;
    private String title;
    private String logoUrl;
    // 列表页菜单
    private String firstPageMenus;
    // 列表页url
    private String firstPageUrl;
    // 详情页菜单
    private String detailMenus;
    // 详情页url
    private String detailUrl;
    // 完成类操作
    private String actions;
    // 需要的操作
    private String needOperation;
    // 列表页的参数
    private String firstPageParams;
    // 详情页的参数
    private String detailParams;
    // 提交的参数
    private String submitExtra;
    // 统计员列表
    private String statisticians;

    /**
     * The Cursor constructor does not read this, so a panel loaded from the database keeps opCode
     * 0 until setOpCode is called.
     */
    private int opCode;
    
    /**
     * 是否已读
     */
    private int isRead;

    public int getOpCode() {
        return opCode;
    }

    public void setOpCode(int opCode) {
        this.opCode = opCode;
    }

    public String getCorpId() {
        return corpId;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public long getPanelId() {
        return panelId;
    }

    public void setPanelId(long panelId) {
        this.panelId = panelId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFirstPageMenus() {
        return firstPageMenus;
    }

    public void setFirstPageMenus(String firstPageMenus) {
        this.firstPageMenus = firstPageMenus;
    }

    public String getFirstPageUrl() {
        return firstPageUrl;
    }

    public void setFirstPageUrl(String firstPageUrl) {
        this.firstPageUrl = firstPageUrl;
    }

    public String getDetailMenus() {
        return detailMenus;
    }

    public void setDetailMenus(String detailMenus) {
        this.detailMenus = detailMenus;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public String getActions() {
        return actions;
    }

    public void setActions(String actions) {
        this.actions = actions;
    }

    public String getFirstPageParams() {
        return firstPageParams;
    }

    public void setFirstPageParams(String firstPageParams) {
        this.firstPageParams = firstPageParams;
    }

    public String getDetailParams() {
        return detailParams;
    }

    public void setDetailParams(String detailParams) {
        this.detailParams = detailParams;
    }

    public String getNeedOperation() {
        return needOperation;
    }

    public void setNeedOperation(String needOperation) {
        this.needOperation = needOperation;
    }

    public String getSubmitExtra() {
        return submitExtra;
    }

    public void setSubmitExtra(String submitExtra) {
        this.submitExtra = submitExtra;
    }

    public String getStatisticians() {
        return statisticians;
    }

    public void setStatisticians(String statisticians) {
        this.statisticians = statisticians;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    /**
     * The empty constructor leaves every string null and isRead, opCode and panelId at 0; callers
     * fill the fields through setters.
     */
    public DynamicPanels() {

    }

    /**
     * Expects the cursor already moved onto a row and a projection that includes every column
     * named below, since getColumnIndex returns -1 for an absent name. Column names equal field
     * names, so renaming a field also needs the matching column string changed here.
     */
    public DynamicPanels(Cursor cursor) {
        panelId = cursor.getLong(cursor.getColumnIndex("panelId"));
        corpId = cursor.getString(cursor.getColumnIndex("corpId"));
        title = cursor.getString(cursor.getColumnIndex("title"));
        logoUrl = cursor.getString(cursor.getColumnIndex("logoUrl"));
        firstPageMenus = cursor.getString(cursor.getColumnIndex("firstPageMenus"));
        firstPageUrl = cursor.getString(cursor.getColumnIndex("firstPageUrl"));
        detailMenus = cursor.getString(cursor.getColumnIndex("detailMenus"));
        detailUrl = cursor.getString(cursor.getColumnIndex("detailUrl"));
        actions = cursor.getString(cursor.getColumnIndex("actions"));
        needOperation = cursor.getString(cursor.getColumnIndex("needOperation"));
        firstPageParams = cursor.getString(cursor.getColumnIndex("firstPageParams"));
        detailParams = cursor.getString(cursor.getColumnIndex("detailParams"));
        submitExtra = cursor.getString(cursor.getColumnIndex("submitExtra"));
        statisticians = cursor.getString(cursor.getColumnIndex("statisticians"));
        // isRead is read with getInt, and whatever integer is stored in the column is kept as it
        // is, with no mapping to a boolean.
        isRead = cursor.getInt(cursor.getColumnIndex("isRead"));
    }
}
