package com.minevex.qiwei.database.webloginhistory;

/**
 * 网页登录或者访问手机端历史实体
 */
public class WebLoginHistory {

    /**
     * Callers read and write these public fields directly. The field name timestmap is also the
     * key for any mapping based on field names.
     */
    public String status; // 登录是否成功
    public int type;// 1 表示网页登录, 2表示网页版访问手机端, 3 非登录之前
    public long timestmap; // 时间戳
}
