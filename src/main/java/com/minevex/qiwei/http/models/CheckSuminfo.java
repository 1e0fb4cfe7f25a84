/*
 * Holds three checksum strings, each starting empty rather than null.
 */
package com.minevex.qiwei.http.models;

public class CheckSuminfo {
    public String bigCheckSum = "";
    public String srcCheckSum = "";
    public String thumbCheckSum = "";
}
