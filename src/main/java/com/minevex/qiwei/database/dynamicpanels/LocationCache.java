/*
 * Holds one cached place, created either empty for filling through the setters or from the current
 * row of a Cursor. latitude and longitude stay text exactly as stored, so callers parse them when
 * they need numbers. count and timestamp are plain values kept up to date by the storing code;
 * nothing here changes them.
 */
package com.minevex.qiwei.database.dynamicpanels;

import android.database.Cursor;

/**
 * A place the user picked lately: a row of locationCache, uid being the place's POI id and count
 * how often it was picked.
 */
public class LocationCache {

    private String uid;
    private String title;
    private String address;
    /**
     * Kept as String, so the value passes between storage and callers unchanged and no parsing or
     * rounding happens here.
     */
    private String latitude;
    private String longitude;
    private int count;
    private long timestamp;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Used to build a new entry through the setters before it is stored.
     */
    public LocationCache() {
    }

    /**
     * Reads the row the cursor points at without moving or closing it. All seven columns must be
     * selected in the query, because getColumnIndex gives -1 for a missing one.
     */
    public LocationCache(Cursor cursor) {
        uid = cursor.getString(cursor.getColumnIndex("uid"));
        title = cursor.getString(cursor.getColumnIndex("title"));
        address = cursor.getString(cursor.getColumnIndex("address"));
        latitude = cursor.getString(cursor.getColumnIndex("latitude"));
        longitude = cursor.getString(cursor.getColumnIndex("longitude"));
        count = cursor.getInt(cursor.getColumnIndex("count"));
        timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
    }
}
