/*
 * Makes an uploaded image's location, checksum and file details passable between Android
 * components as a Parcelable. writeToParcel writes the fields in a fixed order. The Parcel
 * constructor, reached through CREATOR, reads them back in that same order. The checksum is not
 * written field by field but as one JSON string, made and parsed with the shared ProviderFactory
 * Gson instance.
 */
package com.minevex.qiwei.http.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.minevex.qiwei.ProviderFactory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class UploadImageInfo implements Parcelable {
    public int hasLocation;
    public String latitude;
    public String longitude;
    public String address;
    public CheckSuminfo checkSum;
    public String fileName;
    public String fileSize;

    public UploadImageInfo() {
    }

    /**
     * Reads must follow the exact order of writeToParcel: int, latitude, longitude, address,
     * checksum JSON, fileName, fileSize. Moving or adding a field on only one side shifts every
     * later value.
     */
    protected UploadImageInfo(Parcel in) {
        hasLocation = in.readInt();
        latitude = in.readString();
        longitude = in.readString();
        address = in.readString();
        Type chesumType = new TypeToken<CheckSuminfo>() {
        }.getType();
        String chesumStr = in.readString();
        checkSum = ProviderFactory.getGson().fromJson(chesumStr, chesumType);
        fileName = in.readString();
        fileSize = in.readString();
    }

    public static final Creator<UploadImageInfo> CREATOR = new Creator<UploadImageInfo>() {
        @Override
        public UploadImageInfo createFromParcel(Parcel in) {
            return new UploadImageInfo(in);
        }

        @Override
        public UploadImageInfo[] newArray(int size) {
            return new UploadImageInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(hasLocation);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(address);
        Gson gson = ProviderFactory.getGson();
        Type checkSumType = new TypeToken<CheckSuminfo>() {
        }.getType();
        // The TypeToken gives Gson the declared CheckSuminfo type, so the string read back in the
        // Parcel constructor parses to the same class.
        String checkSumStr = gson.toJson(checkSum, checkSumType);
        dest.writeString(checkSumStr);
        dest.writeString(fileName);
        dest.writeString(fileSize);
    }
}
