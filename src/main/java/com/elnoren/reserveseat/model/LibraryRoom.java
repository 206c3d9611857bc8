/*
 * Holds one room of a library, together with its owning Library and its list of Seat objects, and
 * carries them through a Parcel. writeToParcel and the Parcel constructor use the same field
 * order. That order ends with the nested Library and then the typed seat list. As a result,
 * unparceling a room also rebuilds its library and all of its seats in a single pass.
 */
package com.elnoren.reserveseat.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 *
 * 图书馆房间
 */

public class LibraryRoom implements Parcelable{

    /**
     * Rebuilds a room by handing the Parcel to the constructor below.
     */
    public static final Creator<LibraryRoom> CREATOR = new Creator<LibraryRoom>() {
        @Override
        public LibraryRoom createFromParcel(Parcel source) {
            return new LibraryRoom(source);
        }

        @Override
        public LibraryRoom[] newArray(int size) {
            return new LibraryRoom[size];
        }
    };
    private String pinyin;
    private String rname;
    private String simplepinyin;
    private int canApmCount;
    private String position;
    private int rid;
    private Library library;

    public List<Seat> getSeats() {
        return seats;
    }

    public void setSeats(List<Seat> seats) {
        this.seats = seats;
    }

    /**
     * The getter and setter above share this field. They pass the list reference straight through,
     * so changes to the returned list show up in this room.
     */
    private List<Seat> seats;

    public LibraryRoom(Parcel in){
        pinyin = in.readString();
        rname = in.readString();
        simplepinyin = in.readString();
        canApmCount = in.readInt();
        position = in.readString();
        rid = in.readInt();
        // The Library class loader lets readParcelable find Library.CREATOR. This read must stay
        // in the same position as the writeParcelable call in writeToParcel.
        library = in.readParcelable(Library.class.getClassLoader());
        // Each element is rebuilt through Seat.CREATOR. A list written as null comes back as null,
        // not as an empty list, so seats can be null after unparceling.
        seats = in.createTypedArrayList(Seat.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getCanApmCount() {
        return canApmCount;
    }

    public Library getLibrary() {
        return library;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getPosition() {
        return position;
    }

    public int getRid() {
        return rid;
    }

    public String getRname() {
        return rname;
    }

    public String getSimplepinyin() {
        return simplepinyin;
    }

    public void setCanApmCount(int canApmCount) {
        this.canApmCount = canApmCount;
    }

    public void setLibrary(Library library) {
        this.library = library;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public void setRname(String rname) {
        this.rname = rname;
    }

    public void setSimplepinyin(String simplepinyin) {
        this.simplepinyin = simplepinyin;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pinyin);
        dest.writeString(rname);
        dest.writeString(simplepinyin);
        dest.writeInt(canApmCount);
        dest.writeString(position);
        dest.writeInt(rid);
        // The write flags are passed on to the nested Library.
        dest.writeParcelable(library,flags);
        // Written last, matching the read order in the constructor.
        dest.writeTypedList(seats);
    }
}
