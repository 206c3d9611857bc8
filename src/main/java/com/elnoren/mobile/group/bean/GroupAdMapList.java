/*
 * Groups two lists of GroupAdMapBean, listON and listOFF, with a PagesOffset and carries them
 * through a Parcel. writeToParcel writes listON, then listOFF, then poff, and the Parcel
 * constructor reads them back in that order. Reordering either side would corrupt what the other
 * reads.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.gartetor.to.PagesOffset;

import java.util.List;

public class GroupAdMapList implements Parcelable {

    public static final Creator<GroupAdMapList> CREATOR = new Creator<GroupAdMapList>() {
        @Override
        public GroupAdMapList createFromParcel(Parcel in) {
            return new GroupAdMapList(in);
        }

        @Override
        public GroupAdMapList[] newArray(int size) {
            return new GroupAdMapList[size];
        }
    };

    private PagesOffset poff;
    private List<GroupAdMapBean> listON;
    private List<GroupAdMapBean> listOFF;

    /**
     * createTypedArrayList rebuilds each list with GroupAdMapBean.CREATOR and returns null when a
     * null list was written. readParcelable uses the class loader of PagesOffset to find that
     * type.
     */
    public GroupAdMapList(Parcel in) {
        listON = in.createTypedArrayList(GroupAdMapBean.CREATOR);
        listOFF = in.createTypedArrayList(GroupAdMapBean.CREATOR);
        poff = in.readParcelable(PagesOffset.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public List<GroupAdMapBean> getListOFF() {
        return listOFF;
    }

    public List<GroupAdMapBean> getListON() {
        return listON;
    }


    public PagesOffset getPoff() {
        return poff;
    }

    public void setListOFF(List<GroupAdMapBean> listOFF) {
        this.listOFF = listOFF;
    }

    public void setListON(List<GroupAdMapBean> listON) {
        this.listON = listON;
    }

    public void setPoff(PagesOffset poff) {
        this.poff = poff;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.listON);
        dest.writeTypedList(this.listOFF);
        dest.writeParcelable(this.poff, flags);
    }
}
