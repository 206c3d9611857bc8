/*
 * Wraps a list of MenuInfoList entries, each a menu and option string pair, so the whole list can
 * travel in one Parcel.
 */
package com.elnoren.libhtmleditor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MenuInfo implements Parcelable {
public List<MenuInfoList>list;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(this.list);
    }

    public MenuInfo() {
    }

    /**
     * Builds a fresh ArrayList and fills it with readList, using MenuInfoList's class loader so
     * the elements can be recreated as MenuInfoList objects.
     */
    public MenuInfo(Parcel in) {
        this.list = new ArrayList<MenuInfoList>();
        in.readList(this.list, MenuInfoList.class.getClassLoader());
    }

    public static final Parcelable.Creator<MenuInfo> CREATOR = new Parcelable.Creator<MenuInfo>() {
        @Override
        public MenuInfo createFromParcel(Parcel source) {
            return new MenuInfo(source);
        }

        @Override
        public MenuInfo[] newArray(int size) {
            return new MenuInfo[size];
        }
    };
}
