/*
 * Carries one bottom tool entry (a name, a type string and a nested ToolInfo) between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must keep the same name,
 * type, info order, or each value lands in the wrong field.
 */
package com.elnoren.mobile.webapp;

import android.os.Parcel;
import android.os.Parcelable;

public class BottomTool implements Parcelable {

    public enum ToolType {
        courseware,
        teachPlan,
        homework,
        exam
    }

    private String name;
    /**
     * Kept as a plain String rather than a ToolType, so any string, including null, is stored and
     * parceled exactly as given.
     */
    private String type;
    private ToolInfo info;


    public ToolInfo getInfo() {
        return info;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public void setInfo(ToolInfo info) {
        this.info = info;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.type);
        dest.writeParcelable(this.info, flags);
    }

    public BottomTool() {
    }

    public BottomTool(Parcel in) {
        this.name = in.readString();
        this.type = in.readString();
        // writeParcelable records the object's concrete class. The ToolInfo class loader lets the
        // framework find that class on read. A null info is written as null and read back as null.
        this.info = in.readParcelable(ToolInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<BottomTool> CREATOR = new Parcelable.Creator<BottomTool>() {
        @Override
        public BottomTool createFromParcel(Parcel source) {
            return new BottomTool(source);
        }

        @Override
        public BottomTool[] newArray(int size) {
            return new BottomTool[size];
        }
    };
}
