/*
 * Holds one help topic: an image URL, a first-level title and a list of sub-title entries. The
 * help list adapter reads all three when it binds a row. The object can be passed through a
 * Parcel, and the field order written there must match the order the Parcel constructor reads.
 */
package com.elnoren.mobile.robot.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class HelpEntity implements Parcelable {

    private String imgUlr;

    private String firstLevelTitle;

    private List<HelpSubTitleEntity> subTitle;

    public String getFirstLevelTitle() {
        return firstLevelTitle;
    }

    public String getImgUlr() {
        return imgUlr;
    }

    public List<HelpSubTitleEntity> getSubTitle() {
        return subTitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.imgUlr);
        dest.writeString(this.firstLevelTitle);
        // The sub-title list goes last, after the two strings, and each element is written as a
        // Parcelable HelpSubTitleEntity.
        dest.writeList(this.subTitle);
    }

    public HelpEntity() {
    }

    public HelpEntity(Parcel in) {
        this.imgUlr = in.readString();
        this.firstLevelTitle = in.readString();
        // The class loader resolves the HelpSubTitleEntity elements while the list is rebuilt; a
        // null list comes back as null, and the adapter already handles that case.
        this.subTitle = in.readArrayList(Thread.currentThread().getContextClassLoader());
    }

    public static final Parcelable.Creator<HelpEntity> CREATOR = new Parcelable.Creator<HelpEntity>() {
        @Override
        public HelpEntity createFromParcel(Parcel source) {
            return new HelpEntity(source);
        }

        @Override
        public HelpEntity[] newArray(int size) {
            return new HelpEntity[size];
        }
    };
}
