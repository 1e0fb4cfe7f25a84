/*
 * A clusterable item holding sign records, kept newest-first by numeric id when added through
 * addSingInfo. Its map position and latest record both come from the first entry. split() regroups
 * the records into one SignItem per staffId.
 */
package com.minevex.qiwei.widget.map;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.minevex.qiwei.http.models.GetSignInfoResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SignItem implements ClusterItem {

    /**
     * Order is kept only for records added through addSingInfo; a list given to the constructor is
     * used as is.
     */
    public List<GetSignInfoResponse.SignInfo> signInfos;
    public String uid;

    public SignItem(String uid, List<GetSignInfoResponse.SignInfo> signInfos) {
        this.uid = uid;
        this.signInfos = signInfos;
    }

    /**
     * Inserts the record before the first entry with a smaller id: for ids [9,5,2], adding 7 gives
     * [9,7,5,2], while adding 1 finds no smaller id and appends. A record already in the list by
     * equals is skipped, and a non-numeric id throws NumberFormatException.
     */
    public void addSingInfo(GetSignInfoResponse.SignInfo signInfo) {
        if (signInfos == null) {
            signInfos = new ArrayList<GetSignInfoResponse.SignInfo>();
        }
        if (!signInfos.contains(signInfo)) {
            int index = -1;
            for (int i = 0; i < signInfos.size(); i++) {
                GetSignInfoResponse.SignInfo tempSignInfo = signInfos.get(i);
                if (Long.valueOf(signInfo.id) > Long.valueOf(tempSignInfo.id)) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                signInfos.add(index, signInfo);
            } else {
                signInfos.add(signInfo);
            }
        }
    }

    public GetSignInfoResponse.SignInfo getLatestSignInfo() {
        // Throws IndexOutOfBoundsException when the item has no records.
        return signInfos.get(0);
    }

    @Override
    public LatLng getPosition() {
        GetSignInfoResponse.SignInfo signInfo = signInfos.get(0);
        // Uses the newest record, with latitude at position[1] and longitude at position[0].
        return new LatLng(Double.valueOf(signInfo.position[1]), Double.valueOf(signInfo.position[0]));
    }

    /**
     * Returns one SignItem per staffId, each ordered by addSingInfo; HashMap iteration leaves the
     * order of the returned list unspecified.
     */
    public List<ClusterItem> split() {
        HashMap<String, SignItem> staffSignInfoMap = new HashMap<String, SignItem>();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (GetSignInfoResponse.SignInfo signInfo : signInfos) {
            SignItem signItem = staffSignInfoMap.get(signInfo.staffId);
            if (signItem == null) {
                List<GetSignInfoResponse.SignInfo> signInfos = new ArrayList<GetSignInfoResponse.SignInfo>();
                signItem = new SignItem(signInfo.staffId, signInfos);
            }
            signItem.addSingInfo(signInfo);
            staffSignInfoMap.put(signInfo.staffId, signItem);
            builder.include(new LatLng(Double.valueOf(signInfo.position[1]), Double.valueOf(signInfo.position[0])));
        }
        List<ClusterItem> signItems = new ArrayList<ClusterItem>();
        for (SignItem item : staffSignInfoMap.values()) {
            signItems.add(item);
        }
        return signItems;
    }
}
