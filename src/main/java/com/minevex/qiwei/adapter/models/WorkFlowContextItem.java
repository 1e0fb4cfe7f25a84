/*
 * Mutable string triple filled through setters with no checks; id, key and value are all null
 * until set, so readers must handle a missing value.
 */
package com.minevex.qiwei.adapter.models;

/**
 * One value of a workflow's or a report's form.
 */
public class WorkFlowContextItem {

    private String id;
    private String key;
    private String value;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
