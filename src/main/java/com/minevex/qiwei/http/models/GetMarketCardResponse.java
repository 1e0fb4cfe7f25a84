/*
 * Models the reply listing business cards: Gson fills a list of MyBusinessCardInfo entries, and
 * each entry can also pass between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor handle the same six fields in the same order, and CREATOR builds entries from
 * a Parcel. tag and total have setters, so callers can change an entry after parsing.
 */
package com.minevex.qiwei.http.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class GetMarketCardResponse extends QiWeiResponse {

    private ArrayList<MyBusinessCardInfo> data;

    public ArrayList<MyBusinessCardInfo> getData() {
        return data;
    }

    /**
     * A business card: its tag, balance, the url its QR code opens and whether it is for the whole
     * team (targetManager "0") or one manager's own. total is the count a section header shows.
     */
    public static class MyBusinessCardInfo implements Parcelable {

        private String id;
        private String tag;
        private int balance;
        private String url;
        private String targetManager;
        private int total;

        /**
         * Declared because the Parcel constructor would otherwise remove the implicit no-argument
         * one, which Gson uses to create entries.
         */
        public MyBusinessCardInfo() {
        }

        public String getId() {
            return id;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public int getBalance() {
            return balance;
        }

        public String getUrl() {
            return url;
        }

        public String getTargetManager() {
            return targetManager;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        /**
         * Reads in the order writeToParcel writes.
         */
        protected MyBusinessCardInfo(Parcel in) {
            // Each read must match the write at the same position; reordering either side shifts
            // every later field, so swapping tag and url on one side would put the url into tag.
            id = in.readString();
            tag = in.readString();
            balance = in.readInt();
            url = in.readString();
            targetManager = in.readString();
            total = in.readInt();
        }

        @Override
        public int describeContents() {
            // Returns 0 because no file descriptors are written.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(tag);
            dest.writeInt(balance);
            dest.writeString(url);
            dest.writeString(targetManager);
            dest.writeInt(total);
        }

        /**
         * Static and transient, so Gson leaves it out.
         */
        public static final transient Creator<MyBusinessCardInfo> CREATOR = new Creator<MyBusinessCardInfo>() {
            @Override
            public MyBusinessCardInfo createFromParcel(Parcel in) {
                return new MyBusinessCardInfo(in);
            }

            @Override
            public MyBusinessCardInfo[] newArray(int size) {
                // Returns an array of the requested size with every slot null.
                return new MyBusinessCardInfo[size];
            }
        };
    }
}
