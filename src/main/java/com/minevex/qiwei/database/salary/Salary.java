/*
 * Holds one salary slip: its batch ID, owning company, title, creation time and raw content,
 * filled either through setters or from a Gson JsonObject. The JSON constructor reads each key on
 * its own and falls back to 0, an empty string or the current time when a key is missing or cannot
 * be converted, so one bad key never fails the whole object. The "data" key is kept as JSON text,
 * which initItemDatas can later parse into the SalaryItem list; itemDatas stays null until
 * initItemDatas or setItemDatas sets it.
 */
package com.minevex.qiwei.database.salary;

import com.minevex.qiwei.ProviderFactory;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.LinkedList;

public class Salary {
    private long batchId;//工资条ID
    private String corpId;//工资条所属公司
    private String title;//工资条标题
    private long createtime;//创建时间
    private String data;// 工资条内容
    private LinkedList<SalaryItem> itemDatas;

    public LinkedList<SalaryItem> getItemDatas() {
        return itemDatas;
    }

    public void setItemDatas(LinkedList<SalaryItem> itemDatas) {
        this.itemDatas = itemDatas;
    }

    public long getBatchId() {
        return batchId;
    }

    public void setBatchId(long batchId) {
        this.batchId = batchId;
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

    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Salary() {
    }

    public Salary(JsonObject jsonElement) {
        this();
        // get returns null for an absent key, and a present but non-numeric value such as "abc"
        // makes getAsLong throw; both cases end with batchId 0.
        if (jsonElement.get("batchId") != null) {
            try {
                this.batchId = jsonElement.get("batchId").getAsLong();
            } catch (Exception e) {
                this.batchId = 0;
            }
        } else {
            this.batchId = 0;
        }
        if (jsonElement.get("corpId") != null) {
            try {
                this.corpId = jsonElement.get("corpId").getAsString();
            } catch (Exception e) {
                this.corpId = "";
            }
        } else {
            this.corpId = "";
        }
        if (jsonElement.get("title") != null) {
            try {
                this.title = jsonElement.get("title").getAsString();
            } catch (Exception e) {
                this.title = "";
            }
        } else {
            this.title = "";
        }
        if (jsonElement.get("createtime") != null) {
            try {
                this.createtime = jsonElement.get("createtime").getAsLong();
            } catch (Exception e) {
                // A missing or unreadable creation time becomes the current epoch milliseconds
                // rather than 0.
                this.createtime = Long.valueOf(System.currentTimeMillis());
            }
        } else {
            this.createtime = Long.valueOf(System.currentTimeMillis());
        }
        if (jsonElement.get("data") != null) {
            try {
                // toString keeps the element as JSON text, so an array stays "[...]" for
                // initItemDatas and a string value keeps its surrounding quotes.
                this.data = jsonElement.get("data").toString();
            } catch (Exception e) {
                this.data = "";
            }
        } else {
            this.data = "";
        }
    }

    //反序列化得到salaryItem
    public void initItemDatas(String data) {
        // Starting from an empty list means null or whitespace-only input yields an empty list,
        // not null.
        itemDatas = new LinkedList<>();
        Gson gson = ProviderFactory.getGson();
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // SalaryItem objects instead of generic maps.
        Type salaryType = new TypeToken<LinkedList<SalaryItem>>() {
        }.getType();
        if (data != null && data.trim().length() > 0) {
            itemDatas = gson.fromJson(data, salaryType);
        }
    }
}
