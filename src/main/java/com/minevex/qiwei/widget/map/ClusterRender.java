/*
 * Supplies the drawable used to show a cluster holding a given number of items.
 */
package com.minevex.qiwei.widget.map;

import android.graphics.drawable.Drawable;

public interface ClusterRender {
	public Drawable getDrawAble(int clusterNum);
}
