/*
 * Pairs a notebook with a number and the list of users who praised it, and makes that bundle
 * Parcelable so it can pass between Android components.
 */
package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.PraiseUser;

import java.util.List;

public class NoteHeJiPraiseItem implements Parcelable {

    private int number;
    private NoteBook notebook;
    private List<PraiseUser> praiseUsers;

    public NoteHeJiPraiseItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public NoteBook getNotebook() {
        return notebook;
    }

    public int getNumber() {
        return number;
    }

    public List<PraiseUser> getPraiseUsers() {
        return praiseUsers;
    }

    public void setNotebook(NoteBook notebook) {
        this.notebook = notebook;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setPraiseUsers(List<PraiseUser> praiseUsers) {
        this.praiseUsers = praiseUsers;
    }

    /**
     * Writes number, then notebook, then the praise user list, which is the order the Parcel
     * constructor reads. A null list is written as a null marker and comes back null, not empty.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.number);
        dest.writeParcelable(this.notebook, flags);
        dest.writeTypedList(this.praiseUsers);
    }

    /**
     * notebook and praiseUsers stay null.
     */
    public NoteHeJiPraiseItem(int number) {
        this.number = number;
    }

    /**
     * Reads the notebook with NoteBook's class loader so its concrete class resolves, and rebuilds
     * the praise users through PraiseUser.CREATOR.
     */
    public NoteHeJiPraiseItem(Parcel source) {
        this.number = source.readInt();
        this.notebook = source.readParcelable(NoteBook.class.getClassLoader());
        this.praiseUsers = source.createTypedArrayList(PraiseUser.CREATOR);
    }

    public static final Creator<NoteHeJiPraiseItem> CREATOR = new Creator<NoteHeJiPraiseItem>() {
        @Override
        public NoteHeJiPraiseItem createFromParcel(Parcel source) {
            return new NoteHeJiPraiseItem(source);
        }

        @Override
        public NoteHeJiPraiseItem[] newArray(int size) {
            return new NoteHeJiPraiseItem[size];
        }
    };
}
