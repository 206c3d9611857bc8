/*
 * Packs a list of NoticeDraft items, the lastPage and lastValue markers and a long sTagTime into a
 * Parcelable so the whole page can move between Android components. CREATOR rebuilds it through
 * the Parcel constructor, which must mirror writeToParcel field for field.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TListDraft implements Parcelable {
    private int lastPage;
    private String lastValue;
    private List<NoticeDraft> list;
    private long sTagTime;

    /**
     * Reads the fields in exactly the order writeToParcel writes them: int, string, typed list,
     * long. Changing one side alone misreads every later field.
     */
    public TListDraft(Parcel in) {
        lastPage = in.readInt();
        lastValue = in.readString();
        list = in.createTypedArrayList(NoticeDraft.CREATOR);
        sTagTime = in.readLong();
    }

    public static final Creator<TListDraft> CREATOR = new Creator<TListDraft>() {
        @Override
        public TListDraft createFromParcel(Parcel in) {
            return new TListDraft(in);
        }

        @Override
        public TListDraft[] newArray(int size) {
            return new TListDraft[size];
        }
    };

    public int getLastPage() {
        return lastPage;
    }

    public String getLastValue() {
        return lastValue;
    }

    public List<NoticeDraft> getList() {
        return list;
    }

    public long getsTagTime() {
        return sTagTime;
    }

    public void setLastPage(int lastPage) {
        this.lastPage = lastPage;
    }

    public void setLastValue(String lastValue) {
        this.lastValue = lastValue;
    }

    public void setList(List<NoticeDraft> list) {
        this.list = list;
    }

    public void setsTagTime(long sTagTime) {
        this.sTagTime = sTagTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(lastPage);
        dest.writeString(lastValue);
        // writeTypedList records a null list as a marker that createTypedArrayList turns back into
        // null, so a null list survives the round trip.
        dest.writeTypedList(list);
        dest.writeLong(sTagTime);
    }

    /**
     * The no-arg constructor leaves the list and lastValue null and the numbers zero until the
     * setters run.
     */
    public TListDraft() {
    }
}
