/*
 * Describes one history row; title rows use title, moduleId and corpId, content rows use the key
 * and value.
 */
package com.minevex.qiwei.adapter.models;

public class WorkflowHistoryItemInfo {
    public int type;//0 标题，1 内容
    public String contentKey;
    public String contentValue;

    public String title;

    public int moduleId;
    public String corpId;
    public String moduleUrl;
}
