/*
 * Bundles eight class-related values, five strings and three ints, into a Parcelable so they can
 * be handed between components. Callers fill it through the setters. writeToParcel and the Parcel
 * constructor then move all eight fields in one fixed order, and CREATOR rebuilds copies from that
 * stream. Nothing here interprets or checks the values.
 */
package com.elnoren.fanya.aphone.ui.chapter.detail.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ClazzParams implements Parcelable {

    private String id;
    private int isthirdaq;
    private String chatid;
    private String bbsId;
    private String personId;
    private int isFiled;
    private String name;
    private int clazzState;


    public String getBbsId() {
        return bbsId;
    }

    public String getChatid() {
        return chatid;
    }

    public int getClazzState() {
        return clazzState;
    }

    public String getId() {
        return id;
    }

    public int getIsFiled() {
        return isFiled;
    }

    public int getIsthirdaq() {
        return isthirdaq;
    }

    public String getName() {
        return name;
    }

    public String getPersonId() {
        return personId;
    }

    public void setBbsId(String bbsId) {
        this.bbsId = bbsId;
    }

    public void setChatid(String chatid) {
        this.chatid = chatid;
    }

    public void setClazzState(int clazzState) {
        this.clazzState = clazzState;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsFiled(int isFiled) {
        this.isFiled = isFiled;
    }

    public void setIsthirdaq(int isthirdaq) {
        this.isthirdaq = isthirdaq;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings and ints are interleaved, so the Parcel constructor must read them in this same
        // sequence. Reading an int where a string was written would shift every later field.
        dest.writeString(this.id);
        dest.writeInt(this.isthirdaq);
        dest.writeString(this.chatid);
        dest.writeString(this.bbsId);
        dest.writeString(this.personId);
        dest.writeInt(this.isFiled);
        dest.writeString(this.name);
        dest.writeInt(this.clazzState);
    }

    public ClazzParams() {
    }

    /**
     * Mirrors writeToParcel field for field. An object built with the no-argument constructor and
     * never set comes back with null strings and zero ints.
     */
    public ClazzParams(Parcel in) {
        this.id = in.readString();
        this.isthirdaq = in.readInt();
        this.chatid = in.readString();
        this.bbsId = in.readString();
        this.personId = in.readString();
        this.isFiled = in.readInt();
        this.name = in.readString();
        this.clazzState = in.readInt();
    }

    /**
     * The platform finds this through its public static final field named CREATOR when rebuilding
     * the object from Intent extras or a Bundle.
     */
    public static final Parcelable.Creator<ClazzParams> CREATOR = new Parcelable.Creator<ClazzParams>() {
        @Override
        public ClazzParams createFromParcel(Parcel in) {
            return new ClazzParams(in);
        }

        @Override
        public ClazzParams[] newArray(int size) {
            return new ClazzParams[size];
        }
    };
}
