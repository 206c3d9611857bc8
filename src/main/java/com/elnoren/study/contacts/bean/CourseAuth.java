/*
 * Holds course-related selection permissions as eleven int options and a title, sent between
 * Android components as a Parcel. Its layout matches ChatAuth field for field. The Parcel
 * constructor and writeToParcel must keep the same order, and CREATOR turns a Parcel back into an
 * instance. The getters and setters store values without checks.
 */
package com.elnoren.study.contacts.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * There is no no-arg constructor, so outside code gets instances only through CREATOR or the
 * Parcel constructor.
 */
public class CourseAuth implements Parcelable {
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
     * Reads in writeToParcel's order: the ints from chooseAll to manageRange, then title. A
     * readString where a readInt belongs, or the reverse, would misalign every field after it.
     */
    public CourseAuth(Parcel in) {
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
     * createFromParcel passes the Parcel to the constructor. newArray allocates an empty array for
     * the framework to fill.
     */
    public static final Creator<CourseAuth> CREATOR = new Creator<CourseAuth>() {
        @Override
        public CourseAuth createFromParcel(Parcel in) {
            return new CourseAuth(in);
        }

        @Override
        public CourseAuth[] newArray(int size) {
            return new CourseAuth[size];
        }
    };

    /**
     * No file descriptors are written, so the result is 0.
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
     * The title goes last and may be null; Parcel writes a null string and reads it back as null.
     * The flags argument is not used, since every field is a primitive or a string.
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
