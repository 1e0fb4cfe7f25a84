/*
 * Holds the fields of an open-account request and moves them in two ways. toEntity turns the whole
 * object into a UTF-8 JSON body through the shared Gson. The Parcelable methods copy the object
 * between Android components. The parcel path covers only type and the eight String fields:
 * writeToParcel writes them in one fixed order and the Parcel constructor reads them back in that
 * same order. Key and timestamp are not written, so they come back as null and 0 after a round
 * trip.
 */
package com.minevex.qiwei.http.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.minevex.qiwei.ProviderFactory;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;

public class OpenAccountRequest implements QiWeiRequest,Parcelable {
    private  int type ;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        // Turns negatives into 3 and stores everything else unchanged: setType(-5) stores 3,
        // setType(0) stores 0, setType(2) stores 2.
        if(type<0)
        {
            this.type=3;
        }
        else {
            this.type = type;
        }
    }

    public String getAccountname() {
        return accountname;
    }

    public void setAccountname(String accountname) {
        this.accountname = accountname;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLinkmobile() {
        return linkmobile;
    }

    public void setLinkmobile(String linkmobile) {
        this.linkmobile = linkmobile;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    private  String accountname ;
    private  String link ;
    private  String linkmobile ;
    private String verifyCode;



    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    private String address;

    public String getLicenseimage() {
        return licenseimage;
    }

    public void setLicenseimage(String licenseimage) {
        this.licenseimage = licenseimage;
    }

    private  String licenseimage;

    public String getMyphone() {
        return myphone;
    }

    public void setMyphone(String myphone) {
        this.myphone = myphone;
    }

    public String getMyname() {
        return myname;
    }

    public void setMyname(String myname) {
        this.myname = myname;
    }

    private  String myphone ;
    private  String myname ;

    /**
     * Public and set by direct assignment, unlike the private fields with accessors; it is left
     * out of the parcel.
     */
    public  String key;

    public  long timestamp;



    public OpenAccountRequest() {


    }

    /**
     * Reads must match writeToParcel field for field. A new field has to go at the same position
     * in both methods, or every later string lands in the wrong field.
     */
    public OpenAccountRequest(Parcel in){
        type=in.readInt();
        accountname=in.readString();
        address=in.readString();
        link=in.readString();
        linkmobile=in.readString();
        licenseimage=in.readString();
        myphone=in.readString();
        myname=in.readString();
        verifyCode=in.readString();
        return;
    }



    @Override
    public HttpEntity toEntity()
    {
        // Stays null if StringEntity rejects the charset; the trace is printed and the caller gets
        // null instead of an exception.
        HttpEntity entity = null;

        Gson gson = ProviderFactory.getGson();
        // Passing the class makes Gson serialize using OpenAccountRequest's declared type, not the
        // runtime class.
        String jsonStr = gson.toJson(this,OpenAccountRequest.class);
        try
        {
            entity = new StringEntity(jsonStr, "UTF-8");
        }
        catch (UnsupportedCharsetException e)
        {
            e.printStackTrace();
        }

        return entity;
    }


    /* (non-Javadoc)
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order: type, accountname, address, link, linkmobile, licenseimage, myphone,
        // myname, verifyCode. The constructor above must follow this order.
        dest.writeInt(type);
        dest.writeString(accountname);
        dest.writeString(address);
        dest.writeString(link);
        dest.writeString(linkmobile);
        dest.writeString(licenseimage);
        dest.writeString(myphone);
        dest.writeString(myname);
        dest.writeString(verifyCode);
    }

    public static Parcelable.Creator<OpenAccountRequest> getCreator() {
        return CREATOR;
    }

    /**
     * The Parcelable factory; getCreator returns this same instance, and each create call builds
     * the object through the Parcel constructor.
     */
    public static final transient Parcelable.Creator<OpenAccountRequest> CREATOR = new Creator<OpenAccountRequest>() {

        @Override
        public OpenAccountRequest createFromParcel(Parcel source) {
            return new OpenAccountRequest(source);
        }

        @Override
        public OpenAccountRequest[] newArray(int size) {
            return new OpenAccountRequest[size];
        }

    };

}
