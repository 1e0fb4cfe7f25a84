package com.minevex.qiwei.http.models;

/**
 * data is the time the staff member last used the app.
 */
public class LatestUseTimeResponse extends QiWeiResponse {

    private long data;

    public long getData() {
        return data;
    }
}
