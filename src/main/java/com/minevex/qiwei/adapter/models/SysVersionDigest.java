/*
 * Holds one release entry: a date string, a version, its change log as a list and as one string,
 * and a creation time.
 */
package com.minevex.qiwei.adapter.models;

import java.util.List;

public class SysVersionDigest {

    /**
     * The accessors use other names than these fields: getDateStr and setDateStr read and write
     * date, getVersion and setVersion read and write ver.
     */
    private String date;
    private String ver;
    private List<String> logs;
    private String logsStr;
    private long createTime;

    public String getDateStr() {
        return date;
    }

    public void setDateStr(String dateStr) {
        this.date = dateStr;
    }

    public String getVersion() {
        return ver;
    }

    public void setVersion(String version) {
        this.ver = version;
    }

    public List<String> getLogs() {
        return logs;
    }

    public void setLogs(List<String> logs) {
        this.logs = logs;
    }

    public String getLogsStr() {
        return logsStr;
    }

    public void setLogsStr(String logsStr) {
        this.logsStr = logsStr;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
