/*
 * Callback that receives a tapped cluster marker and the items grouped under it.
 */
package com.minevex.qiwei.widget.map;

import com.amap.api.maps2d.model.Marker;

import java.util.List;

public interface ClusterClickListener {
	public void onClusterClick(Marker marker, List<ClusterItem> clusterItems);
}
