/*
 * A point that can be clustered, located only by its map position.
 */
package com.minevex.qiwei.widget.map;

import com.amap.api.maps2d.model.LatLng;

/**
 * 聚合元素
 */
public interface ClusterItem {
	public LatLng getPosition();
}
