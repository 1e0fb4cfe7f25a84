/*
 * Reply whose data is a single Corp record. getData returns null until data is set.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.database.contact.Corp;

public class JoinCorpGetDetailResponse  extends QiWeiResponse {

    private Corp data;

    public Corp getData() {
        return data;
    }

    public void setData(Corp data) {
        this.data = data;
    }
}
