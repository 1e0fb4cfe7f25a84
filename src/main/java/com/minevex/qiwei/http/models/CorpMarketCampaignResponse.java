/*
 * Reply whose data is a list of Campaign records. getData returns null if no list was set.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.database.advertisement.Campaign;

import java.util.ArrayList;

public class CorpMarketCampaignResponse  extends QiWeiResponse {
    private ArrayList<Campaign> data;

    public ArrayList<Campaign> getData() {
        return data;
    }

    public void setData(ArrayList<Campaign> data) {
        this.data = data;
    }
}
