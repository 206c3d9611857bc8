/*
 * Holds six integer display settings and carries them between Android components as a Parcelable.
 * writeToParcel writes the six ints in a fixed order, and the Parcel constructor reads them back
 * in that same order. CREATOR uses that constructor to rebuild single instances and makes arrays
 * of the right size.
 */
package com.elnoren.mobile.login.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 其他相关的配置：专题，最新文章，我的、我关注的，群组，管理中的数量
 */

public class AboutOtherConfig implements Parcelable {
    // 显示专辑不为空
    private int showSpecialList;
    /**
     * Nothing here limits the range of these fields; any int passes through the parcel unchanged.
     */
    private int showNewestNote;
    private int showFollowers;
    private int showsubscribe;
    private int showManageCircles;
    private int showJoinCircles;

    /**
     * The reads must match writeToParcel field for field. Adding or reordering a field in only one
     * of the two places shifts every later value; for example, swapping the first two reads would
     * put showNewestNote into showSpecialList.
     */
    public AboutOtherConfig(Parcel in) {
        showSpecialList = in.readInt();
        showNewestNote = in.readInt();
        showFollowers = in.readInt();
        showsubscribe = in.readInt();
        showManageCircles = in.readInt();
        showJoinCircles = in.readInt();
    }

    public static final Creator<AboutOtherConfig> CREATOR = new Creator<AboutOtherConfig>() {
        @Override
        public AboutOtherConfig createFromParcel(Parcel in) {
            return new AboutOtherConfig(in);
        }

        @Override
        public AboutOtherConfig[] newArray(int size) {
            return new AboutOtherConfig[size];
        }
    };

    public int getShowFollowers() {
        return showFollowers;
    }

    public int getShowJoinCircles() {
        return showJoinCircles;
    }

    public int getShowManageCircles() {
        return showManageCircles;
    }

    public int getShowNewestNote() {
        return showNewestNote;
    }

    public int getShowSpecialList() {
        return showSpecialList;
    }

    public int getShowsubscribe() {
        return showsubscribe;
    }

    public void setShowFollowers(int showFollowers) {
        this.showFollowers = showFollowers;
    }

    public void setShowJoinCircles(int showJoinCircles) {
        this.showJoinCircles = showJoinCircles;
    }

    public void setShowManageCircles(int showManageCircles) {
        this.showManageCircles = showManageCircles;
    }

    public void setShowNewestNote(int showNewestNote) {
        this.showNewestNote = showNewestNote;
    }

    public void setShowSpecialList(int showSpecialList) {
        this.showSpecialList = showSpecialList;
    }

    public void setShowsubscribe(int showsubscribe) {
        this.showsubscribe = showsubscribe;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(showSpecialList);
        dest.writeInt(showNewestNote);
        dest.writeInt(showFollowers);
        dest.writeInt(showsubscribe);
        dest.writeInt(showManageCircles);
        dest.writeInt(showJoinCircles);
    }
}
