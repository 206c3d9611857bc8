/*
 * Parcelable description of one forward option: the drawable names for its normal and disabled
 * icons, its label text, and whether it is available. ForwardItem.setData reads these to draw the
 * option. The write method and the Parcel constructor use the same order, with the boolean stored
 * as one byte.
 */
package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;

public class ForwardOption implements Parcelable {

    private String icon;
    private String disabledIcon;
    private String option;
    /**
     * Defaults to false in all constructors except the Parcel one, so an option built from the
     * three-string constructor shows as disabled until setAvailable(true) is called.
     */
    private boolean available;

    public ForwardOption() {
    }

    /**
     * Leaves available false.
     */
    public ForwardOption(String icon, String disabledIcon, String option){
        this.icon = icon;
        this.disabledIcon = disabledIcon;
        this.option = option;
    }

    public String getDisabledIcon() {
        return disabledIcon;
    }

    public String getIcon() {
        return icon;
    }

    public String getOption() {
        return option;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public void setDisabledIcon(String disabledIcon) {
        this.disabledIcon = disabledIcon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setOption(String option) {
        this.option = option;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.icon);
        dest.writeString(this.disabledIcon);
        dest.writeString(this.option);
        // Parcel has no plain boolean writer used here, so true is written as 1 and false as 0;
        // the reader below treats any nonzero byte as true.
        dest.writeByte(this.available ? (byte) 1 : (byte) 0);
    }

    public ForwardOption(Parcel in) {
        this.icon = in.readString();
        this.disabledIcon = in.readString();
        this.option = in.readString();
        this.available = in.readByte() != 0;
    }

    /**
     * Used by Parcel, Intent and Bundle to rebuild options.
     */
    public static final Creator<ForwardOption> CREATOR = new Creator<ForwardOption>() {
        @Override
        public ForwardOption createFromParcel(Parcel source) {
            return new ForwardOption(source);
        }

        @Override
        public ForwardOption[] newArray(int size) {
            return new ForwardOption[size];
        }
    };
}
