/*
 * Reply wrapper whose data is a single Advertisement. The field is public as well as having
 * accessors.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.database.advertisement.Advertisement;

public class AdvertisementGetDetailResponse  extends QiWeiResponse{
    public Advertisement getData() {
        return data;
    }

    public void setData(Advertisement data) {
        this.data = data;
    }

    public Advertisement data;
}
