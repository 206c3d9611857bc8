/*
 * Stores one row of the Room table punch_remind_config, tying seven long clock ids to a single
 * RemindInfo row; it can also travel as a Parcelable. The foreign key makes Room delete this row
 * when its RemindInfo row is deleted. The unique index on bindRemindId allows at most one config
 * per RemindInfo. writeToParcel and the Parcel constructor move the nine long fields in the same
 * order.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * 打卡时间配置
 */
@Entity(tableName = "punch_remind_config", foreignKeys = {@ForeignKey(entity = RemindInfo.class,
        parentColumns = "remindId",
        childColumns = "bindRemindId",
        onDelete = ForeignKey.CASCADE
)}, indices = {@Index(value = {"bindRemindId"}, unique = true)})
public class RemindConfig implements Parcelable {

    @PrimaryKey
    private long id;
    /**
     * 关联 RemindInfo 的 remindId
     */
    private long bindRemindId;
    // The seven clock id slots are plain long columns with no relation declared in this entity;
    // each is 0 when never set.
    private long clockId1;
    private long clockId2;
    private long clockId3;
    private long clockId4;
    private long clockId5;
    private long clockId6;
    private long clockId7;

    public RemindConfig() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getBindRemindId() {
        return bindRemindId;
    }

    public long getClockId1() {
        return clockId1;
    }

    public long getClockId2() {
        return clockId2;
    }

    public long getClockId3() {
        return clockId3;
    }

    public long getClockId4() {
        return clockId4;
    }

    public long getClockId5() {
        return clockId5;
    }

    public long getClockId6() {
        return clockId6;
    }

    public long getClockId7() {
        return clockId7;
    }

    public long getId() {
        return id;
    }

    public void setBindRemindId(long bindRemindId) {
        this.bindRemindId = bindRemindId;
    }

    public void setClockId1(long clockId1) {
        this.clockId1 = clockId1;
    }

    public void setClockId2(long clockId2) {
        this.clockId2 = clockId2;
    }

    public void setClockId3(long clockId3) {
        this.clockId3 = clockId3;
    }

    public void setClockId4(long clockId4) {
        this.clockId4 = clockId4;
    }

    public void setClockId5(long clockId5) {
        this.clockId5 = clockId5;
    }

    public void setClockId6(long clockId6) {
        this.clockId6 = clockId6;
    }

    public void setClockId7(long clockId7) {
        this.clockId7 = clockId7;
    }

    public void setId(long id) {
        this.id = id;
    }

    // Lists only the seven clock ids, one per line, leaving out id and bindRemindId.
    @Override
    public String toString() {
        return "clockId1= " + clockId1 +
                "\n clockId2= " + clockId2 +
                "\n clockId3= " + clockId3 +
                "\n clockId4= " + clockId4 +
                "\n clockId5= " + clockId5 +
                "\n clockId6= " + clockId6 +
                "\n clockId7= " + clockId7;
    }

    // Writes id, bindRemindId and the seven clock ids as longs. The Parcel constructor reads them
    // back in the same order, so both must change together.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.bindRemindId);
        dest.writeLong(this.clockId1);
        dest.writeLong(this.clockId2);
        dest.writeLong(this.clockId3);
        dest.writeLong(this.clockId4);
        dest.writeLong(this.clockId5);
        dest.writeLong(this.clockId6);
        dest.writeLong(this.clockId7);
    }

    public RemindConfig(Parcel in) {
        this.id = in.readLong();
        this.bindRemindId = in.readLong();
        this.clockId1 = in.readLong();
        this.clockId2 = in.readLong();
        this.clockId3 = in.readLong();
        this.clockId4 = in.readLong();
        this.clockId5 = in.readLong();
        this.clockId6 = in.readLong();
        this.clockId7 = in.readLong();
    }

    // Android uses this to rebuild RemindConfig objects from a Parcel; newArray returns an array
    // whose slots start as null.
    public static final Creator<RemindConfig> CREATOR = new Creator<RemindConfig>() {
        @Override
        public RemindConfig createFromParcel(Parcel source) {
            return new RemindConfig(source);
        }

        @Override
        public RemindConfig[] newArray(int size) {
            return new RemindConfig[size];
        }
    };
}
