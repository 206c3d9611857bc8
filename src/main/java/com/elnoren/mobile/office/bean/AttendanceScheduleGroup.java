/*
 * Holds one attendance shift as plain fields: a shift name and group name, up to three start and
 * end time pairs and a break window kept as strings, int flags for punching, noon break and face
 * recognition, and long timestamps. Instances cross Android component boundaries through
 * Parcelable. writeToParcel flattens every field in a fixed order, and the Parcel constructor,
 * reached through CREATOR, reads them back in that same order. Equality and hashing use the name
 * alone, compared without regard to case, so two shifts with different times but the same name
 * count as one in sets and maps.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.gartetor.util.StringUtils3;

public class AttendanceScheduleGroup implements Parcelable {
    private int          id;                 //数据ID
    private long         inserttime;         //信息创建时间
    private String       name;               //班次名称
    private int          punchStatus;        //是否打卡
    private long         updatetime;         //更新时间
    private int          index;              //班次排序id
    private long         punchDate;          //日期时间戳
    private String       breakEndTime;       //休息结束时间
    private String       breakStartTime;     //休息开始时间
    private int          deptId;             //单位id
    private String       endTime;            //下班时间
    private String       startTime;          //上班时间
    private String       groupName;          //班组名称
    private int          hasNoonBreak;       //是否有中间休息时间
    private int          scheduleNum;        //班次id
    private String       secondEndTime;      //第二次打卡下班时间
    private String       secondStartTime;    //第二次打卡上班时间
    private String       thirdEndTime;       //第三次打卡下班时间
    private String       thirdStartTime;     //第三次打卡上班时间
    /**
     * Starts at 1 only for objects made with the no-argument constructor. A parceled copy takes
     * whatever value was written, so this default never reaches the receiving side on its own.
     */
    private int          rangeRestriction=1; //幅度限制
    private int          facePunch;          //是否启用人脸识别

    public int getId() {
        return id;
    }

    public long getInserttime() {
        return inserttime;
    }

    public String getName() {
        return name;
    }

    public int getPunchStatus() {
        return punchStatus;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    public int getIndex() {
        return index;
    }

    public long getPunchDate() {
        return punchDate;
    }

    public String getBreakEndTime() {
        return breakEndTime;
    }

    public String getBreakStartTime() {
        return breakStartTime;
    }

    public int getDeptId() {
        return deptId;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getHasNoonBreak() {
        return hasNoonBreak;
    }

    public int getScheduleNum() {
        return scheduleNum;
    }

    public String getSecondEndTime() {
        return secondEndTime;
    }

    public String getSecondStartTime() {
        return secondStartTime;
    }

    public String getThirdEndTime() {
        return thirdEndTime;
    }

    public String getThirdStartTime() {
        return thirdStartTime;
    }

    public int getRangeRestriction() {
        return rangeRestriction;
    }

    public int getFacePunch() {
        return facePunch;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInserttime(long inserttime) {
        this.inserttime = inserttime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPunchStatus(int punchStatus) {
        this.punchStatus = punchStatus;
    }

    public void setUpdatetime(long updatetime) {
        this.updatetime = updatetime;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setPunchDate(long punchDate) {
        this.punchDate = punchDate;
    }

    public void setBreakEndTime(String breakEndTime) {
        this.breakEndTime = breakEndTime;
    }

    public void setBreakStartTime(String breakStartTime) {
        this.breakStartTime = breakStartTime;
    }

    public void setDeptId(int deptId) {
        this.deptId = deptId;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setHasNoonBreak(int hasNoonBreak) {
        this.hasNoonBreak = hasNoonBreak;
    }

    public void setScheduleNum(int scheduleNum) {
        this.scheduleNum = scheduleNum;
    }

    public void setSecondEndTime(String secondEndTime) {
        this.secondEndTime = secondEndTime;
    }

    public void setSecondStartTime(String secondStartTime) {
        this.secondStartTime = secondStartTime;
    }

    public void setThirdEndTime(String thirdEndTime) {
        this.thirdEndTime = thirdEndTime;
    }

    public void setThirdStartTime(String thirdStartTime) {
        this.thirdStartTime = thirdStartTime;
    }

    public void setRangeRestriction(int rangeRestriction) {
        this.rangeRestriction = rangeRestriction;
    }

    public void setFacePunch(int facePunch) {
        this.facePunch = facePunch;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor, and that is the only content flag
        // Parcelable defines.
        return 0;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written. May be 0 or {@link
     *              #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is a contract. The Parcel constructor must read the same types in the
        // same sequence, so adding, removing or reordering a field here needs the identical change
        // there. Otherwise every later value is read from the wrong position.
        dest.writeInt(this.id);
        dest.writeLong(this.inserttime);
        // writeString accepts null and readString returns it as null, so an unset string field
        // stays null after the round trip.
        dest.writeString(this.name);
        dest.writeInt(this.punchStatus);
        dest.writeLong(this.updatetime);
        dest.writeInt(this.index);
        dest.writeLong(this.punchDate);
        dest.writeString(this.breakEndTime);
        dest.writeString(this.breakStartTime);
        dest.writeInt(this.deptId);
        dest.writeString(this.endTime);
        dest.writeString(this.startTime);
        dest.writeString(this.groupName);
        dest.writeInt(this.hasNoonBreak);
        dest.writeInt(this.scheduleNum);
        dest.writeString(this.secondEndTime);
        dest.writeString(this.secondStartTime);
        // thirdStartTime is written before thirdEndTime, the reverse of the declaration order. The
        // constructor reads them in this same swapped order, so each value still lands in its own
        // field.
        dest.writeString(this.thirdStartTime);
        dest.writeString(this.thirdEndTime);
        dest.writeInt(this.rangeRestriction);
        dest.writeInt(this.facePunch);
    }

    /**
     * Leaves every field at its Java default except rangeRestriction, which starts at 1.
     */
    public AttendanceScheduleGroup() {
    }

    /**
     * Rebuilds an object from a Parcel positioned at data written by writeToParcel. It assumes
     * that exact layout and the Parcel carries no layout marker, so data written with a different
     * field list is assigned to the wrong fields without any error.
     */
    public AttendanceScheduleGroup(Parcel in) {
        this.id = in.readInt();
        this.inserttime = in.readLong();
        this.name = in.readString();
        this.punchStatus = in.readInt();
        this.updatetime = in.readLong();
        this.index = in.readInt();
        this.punchDate = in.readLong();
        this.breakEndTime = in.readString();
        this.breakStartTime = in.readString();
        this.deptId = in.readInt();
        this.endTime = in.readString();
        this.startTime = in.readString();
        this.groupName = in.readString();
        this.hasNoonBreak = in.readInt();
        this.scheduleNum = in.readInt();
        this.secondEndTime = in.readString();
        this.secondStartTime = in.readString();
        this.thirdStartTime = in.readString();
        this.thirdEndTime = in.readString();
        this.rangeRestriction = in.readInt();
        this.facePunch = in.readInt();
    }

    /**
     * Android looks up this public static field by the name CREATOR when it unparcels the type,
     * for example from an Intent extra or a Bundle. createFromParcel delegates to the Parcel
     * constructor, and newArray returns an array of the requested size with null slots.
     */
    public static final Creator<AttendanceScheduleGroup> CREATOR = new Creator<AttendanceScheduleGroup>() {
        @Override
        public AttendanceScheduleGroup createFromParcel(Parcel source) {
            return new AttendanceScheduleGroup(source);
        }

        @Override
        public AttendanceScheduleGroup[] newArray(int size) {
            return new AttendanceScheduleGroup[size];
        }
    };

    /**
     * Treats null and any name that StringUtils3.isEmpty reports as empty as one shared no-name
     * value. Both empty gives true, exactly one empty gives false, and otherwise equalsIgnoreCase
     * decides, so "Day" and "DAY" match.
     */
    private boolean equalsName(String name1, String name2) {
        if (StringUtils3.isEmpty(name1) && StringUtils3.isEmpty(name2)) {
            return true;
        }

        // Reached only when at least one side is non-empty, so this returns false exactly when one
        // name is empty and the other is not.
        if (StringUtils3.isEmpty(name1) || StringUtils3.isEmpty(name2)) {
            return false;
        }

        return name1.equalsIgnoreCase(name2);
    }

    @Override
    public boolean equals(Object other) {

        if (this == other) {
            return true;
        }

        // instanceof is false for null, so equals(null) falls through to false. Only the name is
        // compared here; id, times, dates and every other field are ignored.
        if (other instanceof AttendanceScheduleGroup) {
            AttendanceScheduleGroup group = (AttendanceScheduleGroup) other;
            return equalsName(this.name, group.getName());
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the name with each character case-folded, the same way equalsIgnoreCase compares,
        // so names that equals treats as equal also hash alike.
        if (StringUtils3.isEmpty(this.name)) {
            // Every empty name hashes to 0, which agrees with equalsName treating all empty names
            // as equal.
            return 0;
        }
        int hash = 0;
        for (int i = 0; i < this.name.length(); i++) {
            // Example for "Ab": hash starts at 0. After 'A', folded to 'a' (97), it is 97. After
            // 'b' (98), it is 31*97+98 = 3105. "AB" and "ab" give the same 3105. On long names the
            // int arithmetic wraps, which still gives a consistent value.
            hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(this.name.charAt(i)));
        }
        return hash;
    }

}
