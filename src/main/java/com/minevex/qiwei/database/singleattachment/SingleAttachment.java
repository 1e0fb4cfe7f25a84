/*
 * Reads one stored attachment row from a Cursor in the constructor and exposes it through getters
 * only, so an instance never changes after it is built. Every column is read as a String,
 * including the flags, coordinates and checksums.
 */
package com.minevex.qiwei.database.singleattachment;

import android.database.Cursor;

/**
 * A stored attachment: a row of singleAttachment.
 */
public class SingleAttachment {

    private String attachmentId;
    /**
     * isOrigin and isHasLocation are held as text, so callers compare strings, not booleans.
     */
    private String isOrigin;
    private String url;
    private String type;
    private String isHasLocation;
    private String address;
    private String latitude;
    private String longitude;
    private String bigCheckSum;
    private String srcCheckSum;
    private String thumbCheckSum;

    /**
     * The cursor must already be on a row. Each column is found by name, and getColumnIndex
     * returns -1 for a missing column, which makes getString fail. The query must therefore select
     * all eleven columns. A NULL column value gives a null field.
     */
    public SingleAttachment(Cursor cursor) {
        attachmentId = cursor.getString(cursor.getColumnIndex("attachmentId"));
        isOrigin = cursor.getString(cursor.getColumnIndex("isOrigin"));
        url = cursor.getString(cursor.getColumnIndex("url"));
        // The type is read from the column attachmentType, not a column named type.
        type = cursor.getString(cursor.getColumnIndex("attachmentType"));
        isHasLocation = cursor.getString(cursor.getColumnIndex("isHasLocation"));
        address = cursor.getString(cursor.getColumnIndex("address"));
        latitude = cursor.getString(cursor.getColumnIndex("latitude"));
        longitude = cursor.getString(cursor.getColumnIndex("longitude"));
        bigCheckSum = cursor.getString(cursor.getColumnIndex("bigCheckSum"));
        srcCheckSum = cursor.getString(cursor.getColumnIndex("srcCheckSum"));
        thumbCheckSum = cursor.getString(cursor.getColumnIndex("thumbCheckSum"));
    }

    public String getAttachmentId() {
        return attachmentId;
    }

    public String getIsOrigin() {
        return isOrigin;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public String getIsHasLocation() {
        return isHasLocation;
    }

    public String getAddress() {
        return address;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getBigCheckSum() {
        return bigCheckSum;
    }

    public String getSrcCheckSum() {
        return srcCheckSum;
    }

    public String getThumbCheckSum() {
        return thumbCheckSum;
    }
}
