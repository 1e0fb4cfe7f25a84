/*
 * Holds one map cluster: the screen point and map position it was created at, the items assigned
 * to it, and the marker that currently shows it. Items are only ever added and stay in insertion
 * order. getClusterItems hands out the list itself, not a copy, so changes made through it change
 * this cluster.
 */
package com.minevex.qiwei.widget.map;

import android.graphics.Point;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * One marker on the map standing for the items gathered around a screen point.
 */
public class Cluster {

    /**
     * The centre is fixed at construction, and adding items does not move it.
     */
    private final Point mPoint;
    private final LatLng mLatLng;
    private final List<ClusterItem> mClusterItems = new ArrayList<ClusterItem>();
    /**
     * This stays null until setMarker is called.
     */
    private Marker mMarker;

    public Cluster(Point point, LatLng latLng) {
        mPoint = point;
        mLatLng = latLng;
    }

    public void addClusterItem(ClusterItem clusterItem) {
        // There is no duplicate check, so adding the same item twice counts it twice in
        // getClusterCount.
        mClusterItems.add(clusterItem);
    }

    public boolean contains(ClusterItem clusterItem) {
        return mClusterItems.contains(clusterItem);
    }

    public int getClusterCount() {
        return mClusterItems.size();
    }

    public Point getCenterPoint() {
        return mPoint;
    }

    public LatLng getCenterLatLng() {
        return mLatLng;
    }

    public List<ClusterItem> getClusterItems() {
        return mClusterItems;
    }

    public Marker getMarker() {
        return mMarker;
    }

    public void setMarker(Marker marker) {
        mMarker = marker;
    }
}
