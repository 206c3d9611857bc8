/*
 * Holds eleven integer options and a title for chat-related selection permissions, sent between
 * Android components as a Parcel. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them. CREATOR wraps that constructor so the framework can rebuild
 * instances. The getters and setters only read and replace fields, with no validation.
 */
package com.elnoren.study.contacts.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 聊天相关权限配置信息类
 */
public class ChatAuth implements Parcelable {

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
     * Reads eleven ints and then the title string, in writeToParcel's order. Reordering, adding or
     * removing a field on one side only shifts every later value; for example, multiple would
     * receive show's int. There is no no-arg constructor, so instances come from a Parcel.
     */
    public ChatAuth(Parcel in) {
        chooseAll = in.readInt();
        chooseCata = in.readInt();
        choosePerson = in.readInt();
        chooseStruct = in.readInt();
        chooseUnit = in.readInt();
        multiple = in.readInt();
        show = in.readInt();
        chooseContact = in.readInt();
        chooseCourseClazz = in.readInt();
        chooseTeam = in.readInt();
        manageRange = in.readInt();
        title = in.readString();
    }

    /**
     * Public static CREATOR that the framework uses. createFromParcel delegates to the Parcel
     * constructor, and newArray returns an array of nulls of the requested size.
     */
    public static final Creator<ChatAuth> CREATOR = new Creator<ChatAuth>() {
        @Override
        public ChatAuth createFromParcel(Parcel in) {
            return new ChatAuth(in);
        }

        @Override
        public ChatAuth[] newArray(int size) {
            return new ChatAuth[size];
        }
    };

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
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
     * Writes the option ints in declaration order, with chooseContact, chooseCourseClazz,
     * chooseTeam and manageRange after show, and the title last. A null title is written as a null
     * string and read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(chooseAll);
        dest.writeInt(chooseCata);
        dest.writeInt(choosePerson);
        dest.writeInt(chooseStruct);
        dest.writeInt(chooseUnit);
        dest.writeInt(multiple);
        dest.writeInt(show);
        dest.writeInt(chooseContact);
        dest.writeInt(chooseCourseClazz);
        dest.writeInt(chooseTeam);
        dest.writeInt(manageRange);
        dest.writeString(title);
    }
}
