/*
 * Carries cookie and journal status flags, a numeric time and a date string across Android
 * Parcels. The Parcel constructor and writeToParcel must read and write the eight fields in one
 * shared order.
 */
package com.elnoren.study.account.old;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("unused")
public class CookieResetInfo implements Parcelable {

    private boolean cookiesExist;
    private boolean cookiesJournalExist;
    private boolean cookiesDeleted;
    private boolean cookiesJournalDeleted;
    private long time;
    private String date;
    private boolean cookiesCanWrite;
    private boolean cookiesCanRead;

    /**
     * Leaves every flag false, time 0 and date null until the setters are called.
     */
    public CookieResetInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: four flags, time, date, then
     * the read and write flags. Each boolean arrives as a byte, and any non-zero value counts as
     * true. Adding a field means changing both methods at the same position, or every later field
     * is misread.
     */
    public CookieResetInfo(Parcel in) {
        cookiesExist = in.readByte() != 0;
        cookiesJournalExist = in.readByte() != 0;
        cookiesDeleted = in.readByte() != 0;
        cookiesJournalDeleted = in.readByte() != 0;
        time = in.readLong();
        date = in.readString();
        cookiesCanWrite = in.readByte() != 0;
        cookiesCanRead = in.readByte() != 0;
    }

    /**
     * Used by the Android framework to rebuild instances from a Parcel and to allocate typed
     * arrays of them.
     */
    public static final Creator<CookieResetInfo> CREATOR = new Creator<CookieResetInfo>() {
        @Override
        public CookieResetInfo createFromParcel(Parcel in) {
            return new CookieResetInfo(in);
        }

        @Override
        public CookieResetInfo[] newArray(int size) {
            return new CookieResetInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    public String getDate() {
        return date;
    }

    public long getTime() {
        return time;
    }

    public boolean isCookiesCanRead() {
        return cookiesCanRead;
    }

    public boolean isCookiesCanWrite() {
        return cookiesCanWrite;
    }

    public boolean isCookiesDeleted() {
        return cookiesDeleted;
    }

    public boolean isCookiesExist() {
        return cookiesExist;
    }

    public boolean isCookiesJournalDeleted() {
        return cookiesJournalDeleted;
    }

    public boolean isCookiesJournalExist() {
        return cookiesJournalExist;
    }

    public void setCookiesCanRead(boolean cookiesCanRead) {
        this.cookiesCanRead = cookiesCanRead;
    }

    public void setCookiesCanWrite(boolean cookiesCanWrite) {
        this.cookiesCanWrite = cookiesCanWrite;
    }

    public void setCookiesDeleted(boolean cookiesDeleted) {
        this.cookiesDeleted = cookiesDeleted;
    }

    public void setCookiesExist(boolean cookiesExist) {
        this.cookiesExist = cookiesExist;
    }

    public void setCookiesJournalDeleted(boolean cookiesJournalDeleted) {
        this.cookiesJournalDeleted = cookiesJournalDeleted;
    }

    public void setCookiesJournalExist(boolean cookiesJournalExist) {
        this.cookiesJournalExist = cookiesJournalExist;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans go out as one byte each, 1 or 0, the layout the Parcel constructor decodes.
        dest.writeByte((byte) (cookiesExist ? 1 : 0));
        dest.writeByte((byte) (cookiesJournalExist ? 1 : 0));
        dest.writeByte((byte) (cookiesDeleted ? 1 : 0));
        dest.writeByte((byte) (cookiesJournalDeleted ? 1 : 0));
        dest.writeLong(time);
        // A null date is allowed: writeString records null and readString gives null back.
        dest.writeString(date);
        dest.writeByte((byte) (cookiesCanWrite ? 1 : 0));
        dest.writeByte((byte) (cookiesCanRead ? 1 : 0));
    }
}
