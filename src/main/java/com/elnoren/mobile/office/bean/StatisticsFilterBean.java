/*
 * Describes one filter option on a statistics screen, identified by seq, duty and a display name,
 * with an optional punchName, and passes it between components as a Parcelable. Both field
 * constructors start select at 0. The parcel constructor reads name, select, seq, duty and
 * punchName in the same order writeToParcel writes them.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class StatisticsFilterBean implements Parcelable {
    private String name;
    private String punchName;//打卡名称
    /**
     * An int flag that the constructors reset to 0, while a parcelled copy keeps the sender's
     * value.
     */
    private int select;
    private int seq;
    private int duty;//上下班

    public int getDuty() {
        return duty;
    }

    public void setDuty(int duty) {
        this.duty = duty;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeInt(this.select);
        dest.writeInt(this.seq);
        dest.writeInt(this.duty);
        dest.writeString(this.punchName);
    }

    /**
     * Leaves punchName null; the four-argument form sets it as well.
     */
    public StatisticsFilterBean(int seq, int duty, String name) {
        this.seq = seq;
        this.duty = duty;
        this.name = name;
        this.select = 0;
    }

    public StatisticsFilterBean(int seq, int duty, String name, String punchName) {
        this.seq = seq;
        this.duty = duty;
        this.name = name;
        this.select = 0;
        this.punchName = punchName;
    }

    /**
     * Must read in the write order above; punchName comes last and may be null.
     */
    public StatisticsFilterBean(Parcel in) {
        this.name = in.readString();
        this.select = in.readInt();
        this.seq = in.readInt();
        this.duty = in.readInt();
        this.punchName = in.readString();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSelect() {
        return select;
    }

    public void setSelect(int select) {
        this.select = select;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getPunchName() {
        return punchName;
    }

    public void setPunchName(String punchName) {
        this.punchName = punchName;
    }

    public static final Parcelable.Creator<StatisticsFilterBean> CREATOR = new Parcelable.Creator<StatisticsFilterBean>() {
        @Override
        public StatisticsFilterBean createFromParcel(Parcel source) {
            return new StatisticsFilterBean(source);
        }

        @Override
        public StatisticsFilterBean[] newArray(int size) {
            return new StatisticsFilterBean[size];
        }
    };
}
