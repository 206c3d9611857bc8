/*
 * Groups contacts under one heading string, holding the people in a list that can be appended to
 * and sorted. Groups order by heading: empty headings first, then headings starting with an
 * uppercase ASCII letter, then all others. Instances round-trip through a Parcel as heading, then
 * typed list.
 */
package com.elnoren.study.contacts;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;

@SuppressWarnings("unused")
public class ContactPersonGroup implements Parcelable, Comparable {

    private String headPinyin;
    private ArrayList<ContactPersonInfo> personList;

    /**
     * Starts with an empty, mutable list so addPersonInfo works at once. The Parcel constructor
     * can instead yield a null list if one was written as null.
     */
    public ContactPersonGroup(String headPinyin) {
        this.headPinyin = headPinyin;
        this.personList = new ArrayList<>();
    }

    public ContactPersonGroup(Parcel in) {
        headPinyin = in.readString();
        personList = in.createTypedArrayList(ContactPersonInfo.CREATOR);
    }

    public static final Creator<ContactPersonGroup> CREATOR = new Creator<ContactPersonGroup>() {
        @Override
        public ContactPersonGroup createFromParcel(Parcel in) {
            return new ContactPersonGroup(in);
        }

        @Override
        public ContactPersonGroup[] newArray(int size) {
            return new ContactPersonGroup[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getHeadPinyin() {
        return headPinyin;
    }

    public ArrayList<ContactPersonInfo> getPersonList() {
        return personList;
    }

    public void setHeadPinyin(String headPinyin) {
        this.headPinyin = headPinyin;
    }

    public void setPersonList(ArrayList<ContactPersonInfo> personList) {
        this.personList = personList;
    }

    public void addPersonInfo(ContactPersonInfo info) {
        personList.add(info);
    }
    /**
     * Sorts in place using ContactPersonInfo's own ordering.
     */
    public void sortPersonInfo() {
        Collections.sort(personList);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(headPinyin);
        dest.writeTypedList(personList);
    }

    /**
     * The raw Comparable parameter is cast unchecked, so comparing with anything other than a
     * ContactPersonGroup throws ClassCastException.
     */
    @Override
    public int compareTo(Object another) {
        // An empty heading sorts before any non-empty one, and two empty headings compare
        // equal.
        ContactPersonGroup group = (ContactPersonGroup)another;
        if (TextUtils.isEmpty(headPinyin)) {
            return TextUtils.isEmpty(group.headPinyin) ? 0 : -1;
        }
        if (TextUtils.isEmpty(group.headPinyin)) {
            return 1;
        }

        // Headings of the same kind compare by String.compareTo, that is by UTF-16 code units. For
        // example, "#" sorts before "1" since 35 < 49. Across kinds, "Z" versus "#" gives -1
        // because Z is a letter and # is not.
        boolean thisIsLetter = isLetter(headPinyin);
        boolean otherIsLetter = isLetter(group.headPinyin);

        if (thisIsLetter == otherIsLetter) {
            return headPinyin.compareTo(group.headPinyin);
        }

        // letter groups sort before non-letter groups
        return thisIsLetter ? -1 : 1;
    }

    /**
     * A letter here means a first character code of 65 to 90, ASCII 'A' to 'Z'. For example, "B"
     * gives 66 and is true, while "b" gives 98 and is false. Lowercase and non-ASCII letters
     * therefore sort with the non-letter groups.
     */
    public static boolean isLetter(String str) {
        int code = getCharCode(str);
        return code > 64 && code < 91;
    }

    /**
     * Returns the first UTF-16 code unit. It throws on an empty or null string; compareTo avoids
     * the empty case by checking emptiness first.
     */
    public static int getCharCode(String str) {
        return str.charAt(0);
    }
}
