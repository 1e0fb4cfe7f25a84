/*
 * Holds the latest-version answer: the version string, its download address, the file length as
 * text, and the change log in two forms. The plain strings are in changlog and the
 * SysVersionDigest entries are in changlogs. All of it sits in the nested VersionInfoResponseData,
 * reached through getData, and each field is a plain getter/setter pair with no checks or
 * conversion.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.adapter.models.SysVersionDigest;

import java.util.LinkedList;

public class VersionInfoResponse extends QiWeiResponse {
    private VersionInfoResponseData data;

    public VersionInfoResponseData getData() {
        return data;
    }

    public void setData(VersionInfoResponseData data) {
        this.data = data;
    }

    public static class VersionInfoResponseData {
        private String version;         //string 非空   最新版本
        private String address;         //string 非空   最新版本下载路径
        private LinkedList<String> changlog;        //数组{string} 非空   版本

        /**
         * Kept apart from changlog; neither list is derived from the other here, so each must be
         * set on its own.
         */
        private LinkedList<SysVersionDigest> changlogs;

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public LinkedList<String> getChanglog() {
            return changlog;
        }

        public void setChanglog(LinkedList<String> changlog) {
            this.changlog = changlog;
        }

        public String getFilelength() {
            return filelength;
        }

        public void setFilelength(String filelength) {
            this.filelength = filelength;
        }

        /**
         * Declared below the accessors that use it, which Java allows. The size stays text, so
         * callers must parse it to get a byte count.
         */
        private String filelength;      //string 非空   文件大小(byte)

        public LinkedList<SysVersionDigest> getChanglogs() {
            return changlogs;
        }

        public void setChanglogs(LinkedList<SysVersionDigest> changlogs) {
            this.changlogs = changlogs;
        }
    }
}
