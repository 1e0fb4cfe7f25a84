/*
 * Row model for a work log module, built empty or from a Cursor positioned on a row. Scalar
 * columns are copied by name. The form column holds JSON that Gson turns into a LinkedList of
 * WorkFlowItem.ItemKeyValue. opCode has no column and is set only through its setter.
 */
package com.minevex.qiwei.database.dynamicpanels;

import android.database.Cursor;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.adapter.models.WorkFlowItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedList;

@SuppressWarnings("serial")
public class WorkLogModule {

    private long moduleId;
    private String corpId;
    private String title;
    private String bgColor;
    private String icoCode;
    private String icon;
    private int attachment;

    /**
     * Not loaded from the cursor, so it stays 0 for rows read from the database unless setOpCode
     * is called.
     */
    private int opCode;

    public int getOpCode() {
        return opCode;
    }

    public void setOpCode(int opCode) {
        this.opCode = opCode;
    }

    /**
     * 模块内容
     */
    private LinkedList<WorkFlowItem.ItemKeyValue> form;
    /**
     * Loaded from its own column as a plain string, unlike form, which is parsed.
     */
    private String panelDataTimestampKey;

    public LinkedList<WorkFlowItem.ItemKeyValue> getForm() {
        return form;
    }

    public void setForm(LinkedList<WorkFlowItem.ItemKeyValue> form) {
        this.form = form;
    }

    public int getAttachment() {
        return attachment;
    }

    public void setAttachment(int attachment) {
        this.attachment = attachment;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public String getCorpId() {
        return corpId;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public String getIcoCode() {
        return icoCode;
    }

    public void setIcoCode(String icoCode) {
        this.icoCode = icoCode;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public long getModuleId() {
        return moduleId;
    }

    public void setModuleId(long moduleId) {
        this.moduleId = moduleId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPanelDataTimestampKey() {
        return panelDataTimestampKey;
    }

    public void setPanelDataTimestampKey(String panelDataTimestampKey) {
        this.panelDataTimestampKey = panelDataTimestampKey;
    }

    public WorkLogModule() {

    }

    /**
     * Needs every named column in the cursor's projection, since getColumnIndex gives -1 for a
     * missing name; the cursor must already sit on a row.
     */
    public WorkLogModule(Cursor cursor) {
        moduleId = cursor.getLong(cursor.getColumnIndex("moduleId"));
        corpId = cursor.getString(cursor.getColumnIndex("corpId"));
        title = cursor.getString(cursor.getColumnIndex("title"));
        bgColor = cursor.getString(cursor.getColumnIndex("bgColor"));
        icoCode = cursor.getString(cursor.getColumnIndex("icoCode"));
        icon = cursor.getString(cursor.getColumnIndex("icon"));
        attachment = cursor.getInt(cursor.getColumnIndex("attachment"));
        panelDataTimestampKey = cursor.getString(cursor.getColumnIndex("panelDataTimestampKey"));
        // form is stored as JSON text. The anonymous TypeToken subclass keeps the generic element
        // type that erasure would drop, so Gson builds ItemKeyValue objects rather than untyped
        // maps. A null column makes fromJson return null and leaves form null, so callers of
        // getForm must handle null.
        Gson gson = ProviderFactory.getGson();
        String string = cursor.getString(cursor.getColumnIndex("form"));
        form = gson.fromJson(string, new TypeToken<LinkedList<WorkFlowItem.ItemKeyValue>>(){}.getType());
    }
    
    
}
