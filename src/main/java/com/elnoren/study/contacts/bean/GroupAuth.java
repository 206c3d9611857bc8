/*
 * Carries a set of integer choose and show values, a manageRange value and a title, and copies
 * them through an Android Parcel. The Parcel constructor, which CREATOR calls, reads eleven ints
 * and then the title in exactly the order writeToParcel writes them. Adding or moving a field
 * means changing both in step, or every later field is read from the wrong position.
 */
package com.elnoren.study.contacts.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupAuth implements Parcelable {
    private int chooseAll;
    private int chooseCata;
    private int choosePerson;
    private int chooseStruct;
    private int chooseUnit;
    private int multiple;
    private int show;
    private int chooseContact;
    private int chooseCourseClazz;
    private int chooseTeam;
    private int manageRange;
    private String title;

    /**
     * This is the class's only constructor, so every instance is built by reading a Parcel.
     */
    public GroupAuth(Parcel in) {
        this.chooseAll = in.readInt();
        this.chooseCata = in.readInt();
        this.choosePerson = in.readInt();
        this.chooseStruct = in.readInt();
        this.chooseUnit = in.readInt();
        this.multiple = in.readInt();
        this.show = in.readInt();
        this.chooseContact = in.readInt();
        this.chooseCourseClazz = in.readInt();
        this.chooseTeam = in.readInt();
        this.manageRange = in.readInt();
        this.title = in.readString();
    }

    public int getChooseAll() {
        return chooseAll;
    }

    public int getChooseCata() {
        return chooseCata;
    }

    public int getChooseContact() {
        return chooseContact;
    }

    public int getChooseCourseClazz() {
        return chooseCourseClazz;
    }

    public int getChoosePerson() {
        return choosePerson;
    }

    public int getChooseStruct() {
        return chooseStruct;
    }

    public int getChooseTeam() {
        return chooseTeam;
    }

    public int getChooseUnit() {
        return chooseUnit;
    }

    public int getManageRange() {
        return manageRange;
    }

    public int getMultiple() {
        return multiple;
    }

    public int getShow() {
        return show;
    }

    public String getTitle() {
        return title;
    }

    public void setChooseAll(int chooseAll) {
        this.chooseAll = chooseAll;
    }

    public void setChooseCata(int chooseCata) {
        this.chooseCata = chooseCata;
    }

    public void setChooseContact(int chooseContact) {
        this.chooseContact = chooseContact;
    }

    public void setChooseCourseClazz(int chooseCourseClazz) {
        this.chooseCourseClazz = chooseCourseClazz;
    }

    public void setChoosePerson(int choosePerson) {
        this.choosePerson = choosePerson;
    }

    public void setChooseStruct(int chooseStruct) {
        this.chooseStruct = chooseStruct;
    }

    public void setChooseTeam(int chooseTeam) {
        this.chooseTeam = chooseTeam;
    }

    public void setChooseUnit(int chooseUnit) {
        this.chooseUnit = chooseUnit;
    }

    public void setManageRange(int manageRange) {
        this.manageRange = manageRange;
    }

    public void setMultiple(int multiple) {
        this.multiple = multiple;
    }

    public void setShow(int show) {
        this.show = show;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The title goes last as a string after the ints; a null title is written by writeString and
     * comes back as null from readString.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.chooseAll);
        dest.writeInt(this.chooseCata);
        dest.writeInt(this.choosePerson);
        dest.writeInt(this.chooseStruct);
        dest.writeInt(this.chooseUnit);
        dest.writeInt(this.multiple);
        dest.writeInt(this.show);
        dest.writeInt(this.chooseContact);
        dest.writeInt(this.chooseCourseClazz);
        dest.writeInt(this.chooseTeam);
        dest.writeInt(this.manageRange);
        dest.writeString(this.title);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android's Parcelable mechanism looks up this static CREATOR field to rebuild GroupAuth
     * objects and arrays of them.
     */
    public static final Parcelable.Creator<GroupAuth> CREATOR = new Parcelable.Creator<GroupAuth>() {
        @Override
        public GroupAuth createFromParcel(Parcel source) {
            return new GroupAuth(source);
        }

        @Override
        public GroupAuth[] newArray(int size) {
            return new GroupAuth[size];
        }
    };
}
