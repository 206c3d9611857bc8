/*
 * Holds contact-role selection permissions: the same eleven int options and title as the chat and
 * course classes, plus a list of SecondAuths and a showAllDept flag, all carried as a Parcel.
 * writeToParcel fixes the serialization order and the Parcel constructor mirrors it. CREATOR lets
 * the framework rebuild instances, and the nested SecondAuths entries are rebuilt through their
 * own CREATOR.
 */
package com.elnoren.study.contacts.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 联系人角色的权限配置信息类
 */
public class ContactsAuth implements Parcelable {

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
    /**
     * May be null. Parcel writes a null typed list as a negative count and reads it back as null,
     * so callers of getSecondAuths need to handle null.
     */
    private List<SecondAuths> secondAuths;
    private int showAllDept;
    private String title;

    /**
     * The field order differs from ChatAuth: the SecondAuths list and showAllDept come after
     * manageRange and before title. Because of that, the two classes' Parcels are not
     * interchangeable, even though their first eleven ints line up.
     */
    public ContactsAuth(Parcel in) {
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
        // createTypedArrayList builds each element with SecondAuths.CREATOR, so the writing side
        // has to use writeTypedList rather than writeList.
        secondAuths = in.createTypedArrayList(SecondAuths.CREATOR);
        showAllDept = in.readInt();
        title = in.readString();
    }

    /**
     * The framework finds this public static CREATOR by reflection. createFromParcel delegates to
     * the Parcel constructor.
     */
    public static final Creator<ContactsAuth> CREATOR = new Creator<ContactsAuth>() {
        @Override
        public ContactsAuth createFromParcel(Parcel in) {
            return new ContactsAuth(in);
        }

        @Override
        public ContactsAuth[] newArray(int size) {
            return new ContactsAuth[size];
        }
    };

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

    /**
     * Returns the stored list itself, so changes made through it alter this object and what a
     * later writeToParcel sends.
     */
    public List<SecondAuths> getSecondAuths() {
        return secondAuths;
    }

    public int getShow() {
        return show;
    }

    public int getShowAllDept() {
        return showAllDept;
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

    public void setSecondAuths(List<SecondAuths> secondAuths) {
        this.secondAuths = secondAuths;
    }

    public void setShow(int show) {
        this.show = show;
    }

    public void setShowAllDept(int showAllDept) {
        this.showAllDept = showAllDept;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Mirrors the constructor: eleven ints, the typed list, showAllDept, then title. Moving any of
     * these here needs the same change in the constructor, or every later field is read from the
     * wrong position.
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
        dest.writeTypedList(secondAuths);
        dest.writeInt(showAllDept);
        dest.writeString(title);
    }
}
