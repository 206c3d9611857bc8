/*
 * Carries reply-list position data: counts, a root id, lastValue and uuid strings, and a
 * previous-reply flag. It can travel as a Parcelable. The Parcel constructor reads the six fields
 * in the same order writeToParcel writes them, so any new field has to be added at the same point
 * in both. The no-argument constructor creates an empty instance whose fields keep Java defaults
 * until the setters fill them.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class ReplyPosition implements Parcelable {
    private int allCount;
    private int record;
    private long root_id;
    private String lastValue;
    private String uuid;
    private int hasPreviousReply;

    /**
     * Order here is int, int, long, String, String, int, matching writeToParcel. A mismatch would
     * misread every later field.
     */
    public ReplyPosition(Parcel in) {
        allCount = in.readInt();
        record = in.readInt();
        root_id = in.readLong();
        lastValue = in.readString();
        uuid = in.readString();
        hasPreviousReply = in.readInt();
    }

    public int getAllCount() {
        return allCount;
    }

    public int getHasPreviousReply() {
        return hasPreviousReply;
    }

    public void setAllCount(int allCount) {
        this.allCount = allCount;
    }

    public String getLastValue() {
        return lastValue;
    }

    public int getRecord() {
        return record;
    }

    public long getRoot_id() {
        return root_id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setHasPreviousReply(int hasPreviousReply) {
        this.hasPreviousReply = hasPreviousReply;
    }

    public void setLastValue(String lastValue) {
        this.lastValue = lastValue;
    }

    public void setRecord(int record) {
        this.record = record;
    }

    public void setRoot_id(long root_id) {
        this.root_id = root_id;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is the only description of the stream. CREATOR's constructor depends on it
     * exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(allCount);
        dest.writeInt(record);
        dest.writeLong(root_id);
        dest.writeString(lastValue);
        dest.writeString(uuid);
        dest.writeInt(hasPreviousReply);
    }

    /**
     * Each instance is rebuilt by the Parcel constructor; no separate readFromParcel exists here.
     */
    public static final Creator<ReplyPosition> CREATOR = new Creator<ReplyPosition>() {
        @Override
        public ReplyPosition createFromParcel(Parcel in) {
            return new ReplyPosition(in);
        }

        @Override
        public ReplyPosition[] newArray(int size) {
            return new ReplyPosition[size];
        }
    };

    /**
     * Leaves counts at 0, root_id at 0L and strings null until setters are called.
     */
    public ReplyPosition() {

    }
}
