/*
 * Parcelable holder for a tool group: a title, an enTitle and a list of BottomTool entries, so the
 * group can be passed through a Parcel. writeToParcel and the Parcel constructor handle the fields
 * in the same order, which keeps the two in step.
 */
package com.elnoren.mobile.webapp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.webapp.BottomTool;

import java.util.List;

public class ToolsBean implements Parcelable {
    private String title;
    private String enTitle;
    private List<BottomTool> subTools;

    public ToolsBean() {

    }

    /**
     * Reads title, enTitle and then the list, mirroring writeToParcel; changing the order on one
     * side alone corrupts the fields read after it. A null subTools written there comes back as
     * null, not as an empty list.
     */
    public ToolsBean(Parcel in) {
        title = in.readString();
        enTitle = in.readString();
        subTools = in.createTypedArrayList(BottomTool.CREATOR);
    }

    public String getEnTitle() {
        return enTitle;
    }

    public List<BottomTool> getSubTools() {
        return subTools;
    }

    public String getTitle() {
        return title;
    }

    public void setEnTitle(String enTitle) {
        this.enTitle = enTitle;
    }

    public void setSubTools(List<BottomTool> subTools) {
        this.subTools = subTools;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public static final Creator<ToolsBean> CREATOR = new Creator<ToolsBean>() {
        @Override
        public ToolsBean createFromParcel(Parcel in) {
            return new ToolsBean(in);
        }

        @Override
        public ToolsBean[] newArray(int size) {
            return new ToolsBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(enTitle);
        dest.writeTypedList(subTools);
    }
}
