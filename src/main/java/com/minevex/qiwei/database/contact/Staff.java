/*
 * Models a staff member that Gson fills from a contact sync and that Android can pass between
 * components as a Parcelable. writeToParcel and the Parcel constructor must write and read the
 * same fields in the same order, since a Parcel stores no field names, and CREATOR is the entry
 * point Android uses to rebuild the object. addGrouName and addWork create their lists on first
 * use, so search code can append group names and titles one at a time.
 */
package com.minevex.qiwei.database.contact;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A staff member of one corp: a row of the staff table and an entry of a contact sync. pinyin is
 * the list of syllables the server sends; pinyin2 (stored in the pinyin column) and shortPinyin are
 * built from it. groupNames and works collect the group names and titles of a search hit.
 */
public class Staff implements Parcelable {

    private String id;
    private String corpId;
    private String name;
    private String email;
    private LinkedList<String> pinyin;
    private String pinyin2;
    private String shortPinyin;
    private String vpmn;
    private String work;
    private String logoUrl;
    private String gravatar;
    private int gender;
    private String signature;
    private String phone;
    private int resignation;
    private int state;
    /**
     * Gson maps the JSON key telephone onto this field, so the spelling telphone exists only on
     * the Java side.
     */
    @SerializedName("telephone")
    private String telphone;
    private int roles;
    private int opCode;
    private long pos;
    /**
     * Stays null until addGrouName first runs, so readers must treat null the same as an empty
     * list.
     */
    private List<String> groupNames;
    private List<String> works;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCorpId() {
        return corpId;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public LinkedList<String> getPinyin() {
        return pinyin;
    }

    public void setPinyin(LinkedList<String> pinyin) {
        this.pinyin = pinyin;
    }

    public String getPinyin2() {
        return pinyin2;
    }

    public void setPinyin2(String pinyin2) {
        this.pinyin2 = pinyin2;
    }

    public String getShortPinyin() {
        return shortPinyin;
    }

    public void setShortPinyin(String shortPinyin) {
        this.shortPinyin = shortPinyin;
    }

    public String getVpmn() {
        return vpmn;
    }

    public void setVpmn(String vpmn) {
        this.vpmn = vpmn;
    }

    public String getWork() {
        return work;
    }

    public void setWork(String work) {
        this.work = work;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getGravatar() {
        return gravatar;
    }

    public void setGravatar(String gravatar) {
        this.gravatar = gravatar;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getResignation() {
        return resignation;
    }

    public void setResignation(int resignation) {
        this.resignation = resignation;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getTelphone() {
        return telphone;
    }

    public void setTelphone(String telphone) {
        this.telphone = telphone;
    }

    public int getRoles() {
        return roles;
    }

    public void setRoles(int roles) {
        this.roles = roles;
    }

    public int getOpCode() {
        return opCode;
    }

    public void setOpCode(int opCode) {
        this.opCode = opCode;
    }

    public long getPos() {
        return pos;
    }

    public void setPos(long pos) {
        this.pos = pos;
    }

    public List<String> getGroupNames() {
        return groupNames;
    }

    public void setGroupNames(List<String> groupNames) {
        this.groupNames = groupNames;
    }

    public List<String> getWorks() {
        return works;
    }

    public void setWorks(List<String> works) {
        this.works = works;
    }

    /**
     * Creates the list on the first call, so a staff that never matched a group keeps null rather
     * than an empty list. The same name is appended again if it is added twice.
     */
    public void addGrouName(String groupName) {
        if (groupNames == null) {
            groupNames = new ArrayList<String>();
        }
        groupNames.add(groupName);
    }

    public void addWork(String work) {
        if (works == null) {
            works = new ArrayList<String>();
        }
        works.add(work);
    }

    public Staff() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. Adding, removing or moving a
     * field on one side without the other shifts every later read and fills fields with the wrong
     * values.
     */
    public Staff(Parcel in) {
        id = in.readString();
        corpId = in.readString();
        name = in.readString();
        email = in.readString();
        // createStringArrayList returns an ArrayList, or null when a null list was written, so
        // toLinkedList turns it back into the LinkedList the field type needs while keeping null
        // as null.
        pinyin = toLinkedList(in.createStringArrayList());
        pinyin2 = in.readString();
        shortPinyin = in.readString();
        vpmn = in.readString();
        work = in.readString();
        logoUrl = in.readString();
        gravatar = in.readString();
        gender = in.readInt();
        signature = in.readString();
        phone = in.readString();
        resignation = in.readInt();
        state = in.readInt();
        telphone = in.readString();
        roles = in.readInt();
        opCode = in.readInt();
        pos = in.readLong();
        // groupNames and works come back as ArrayList, the same type addGrouName and addWork
        // create, and stay null if they were null when written.
        groupNames = in.createStringArrayList();
        works = in.createStringArrayList();
    }

    private static LinkedList<String> toLinkedList(List<String> list) {
        return list == null ? null : new LinkedList<String>(list);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(corpId);
        dest.writeString(name);
        dest.writeString(email);
        // writeStringList accepts null and marks it so that the reader yields null again, which is
        // what lets pinyin, groupNames and works keep a null value through the round trip.
        dest.writeStringList(pinyin);
        dest.writeString(pinyin2);
        dest.writeString(shortPinyin);
        dest.writeString(vpmn);
        dest.writeString(work);
        dest.writeString(logoUrl);
        dest.writeString(gravatar);
        dest.writeInt(gender);
        dest.writeString(signature);
        dest.writeString(phone);
        dest.writeInt(resignation);
        dest.writeInt(state);
        dest.writeString(telphone);
        dest.writeInt(roles);
        dest.writeInt(opCode);
        dest.writeLong(pos);
        dest.writeStringList(groupNames);
        dest.writeStringList(works);
    }

    /**
     * Android looks up this static field by name to rebuild a Staff from a Parcel. Gson's default
     * exclusion skips static and transient fields, so it never appears in JSON.
     */
    public static final transient Parcelable.Creator<Staff> CREATOR = new Creator<Staff>() {
        @Override
        public Staff createFromParcel(Parcel in) {
            return new Staff(in);
        }

        @Override
        public Staff[] newArray(int size) {
            // Used when a Parcel holds an array of Staff; the array starts filled with nulls, and
            // the elements are read in afterwards.
            return new Staff[size];
        }
    };
}
