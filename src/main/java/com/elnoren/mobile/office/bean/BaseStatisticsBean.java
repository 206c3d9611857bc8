/*
 * Carries one statistics record that is read-only from outside. Getters are declared but no
 * setters, so within this class the fields are filled only by the Parcel constructor. It holds a
 * cause text, start and end dates as longs, the counts lday, lhour and lminute, a list of picture
 * strings, a user id and name, timestamps and a link URL.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class BaseStatisticsBean implements Parcelable {

    private String cause;
    private int deptId;
    private long edate;
    private int id;
    private long inserttime;
    private int lday;
    private int lhour;
    private int lminute;
    /**
     * May be null. writeList stores null as a negative length and readArrayList then returns null,
     * so null does not turn into an empty list after parceling.
     */
    private List<String> picture;
    private long sdate;
    private int uid;
    private String uname;
    private long updatetime;

    private String linkUrl;

    public String getCause() {
        return cause;
    }

    public int getDeptId() {
        return deptId;
    }

    public long getEdate() {
        return edate;
    }

    public int getId() {
        return id;
    }

    public long getInserttime() {
        return inserttime;
    }

    public int getLday() {
        return lday;
    }

    public int getLhour() {
        return lhour;
    }

    public int getLminute() {
        return lminute;
    }

    public List<String> getPicture() {
        return picture;
    }

    public long getSdate() {
        return sdate;
    }

    public int getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    public String getLinkUrl() {
        return linkUrl;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cause);
        dest.writeInt(this.deptId);
        dest.writeLong(this.edate);
        dest.writeInt(this.id);
        dest.writeLong(this.inserttime);
        dest.writeInt(this.lday);
        dest.writeInt(this.lhour);
        dest.writeInt(this.lminute);
        // writeList tags each element with its type through writeValue, so the list can only hold
        // values Parcel supports; strings qualify.
        dest.writeList(this.picture);
        dest.writeLong(this.sdate);
        dest.writeInt(this.uid);
        dest.writeString(this.uname);
        dest.writeLong(this.updatetime);

        // linkUrl is written last and read last, so new fields can go before it only if both
        // methods change together.
        dest.writeString(this.linkUrl);
    }

    public BaseStatisticsBean() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. Any change to one side needs
     * the same change on the other.
     */
    public BaseStatisticsBean(Parcel in) {
        this.cause = in.readString();
        this.deptId = in.readInt();
        this.edate = in.readLong();
        this.id = in.readInt();
        this.inserttime = in.readLong();
        this.lday = in.readInt();
        this.lhour = in.readInt();
        this.lminute = in.readInt();
        // String's class loader is enough to resolve string elements. The raw ArrayList returned
        // is assigned to List<String> without a check, so a parcel holding other element types
        // would fail only later, where an element is used as a String.
        this.picture = in.readArrayList(String.class.getClassLoader());
        this.sdate = in.readLong();
        this.uid = in.readInt();
        this.uname = in.readString();
        this.updatetime = in.readLong();

        this.linkUrl = in.readString();
    }

    public static final Parcelable.Creator<BaseStatisticsBean> CREATOR = new Parcelable.Creator<BaseStatisticsBean>() {
        @Override
        public BaseStatisticsBean createFromParcel(Parcel source) {
            return new BaseStatisticsBean(source);
        }

        @Override
        public BaseStatisticsBean[] newArray(int size) {
            return new BaseStatisticsBean[size];
        }
    };
}
