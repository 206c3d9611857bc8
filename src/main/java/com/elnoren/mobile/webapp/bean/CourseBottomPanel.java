/*
 * Parcelable settings for a course page's bottom panel: a show flag, a menu button config, a list
 * of tool entries, upload and mirror config strings, a mirror flag and an fid. Fields cross the
 * Parcel in one fixed order that writeToParcel and the Parcel constructor share.
 */
package com.elnoren.mobile.webapp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.webapp.RightConfig;

import java.util.List;

public class CourseBottomPanel implements Parcelable {

    private int show;
    private RightConfig menuButton;
    private List<ToolsBean> tools;
    private String uploadConfig;

    private int isMirror;

    private String fid;

    private String mirrorConfig;


    public CourseBottomPanel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getFid() {
        return fid;
    }

    public int getIsMirror() {
        return isMirror;
    }

    public RightConfig getMenuButton() {
        return menuButton;
    }

    public String getMirrorConfig() {
        return mirrorConfig;
    }

    public int getShow() {
        return show;
    }

    public List<ToolsBean> getTools() {
        return tools;
    }

    public String getUploadConfig() {
        return uploadConfig;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setIsMirror(int isMirror) {
        this.isMirror = isMirror;
    }

    public void setMenuButton(RightConfig menuButton) {
        this.menuButton = menuButton;
    }

    public void setMirrorConfig(String mirrorConfig) {
        this.mirrorConfig = mirrorConfig;
    }

    public void setShow(int show) {
        this.show = show;
    }

    public void setTools(List<ToolsBean> tools) {
        this.tools = tools;
    }

    public void setUploadConfig(String uploadConfig) {
        this.uploadConfig = uploadConfig;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.show);
        // writeParcelable records the class name with the object, so a null menuButton is allowed
        // and reads back as null.
        dest.writeParcelable(this.menuButton, flags);
        // A null tools list is written as a -1 marker and comes back null from
        // createTypedArrayList.
        dest.writeTypedList(this.tools);
        dest.writeString(this.uploadConfig);
        dest.writeInt(this.isMirror);
        dest.writeString(this.fid);
        dest.writeString(this.mirrorConfig);
    }

    public CourseBottomPanel(Parcel in) {
        this.show = in.readInt();
        // RightConfig's class loader is passed so the framework can find that class when reading
        // it back. The reads must keep the same order as the writes in writeToParcel.
        this.menuButton = in.readParcelable(RightConfig.class.getClassLoader());
        this.tools = in.createTypedArrayList(ToolsBean.CREATOR);
        this.uploadConfig = in.readString();
        this.isMirror = in.readInt();
        this.fid = in.readString();
        this.mirrorConfig = in.readString();
    }

    public static final Creator<CourseBottomPanel> CREATOR = new Creator<CourseBottomPanel>() {
        @Override
        public CourseBottomPanel createFromParcel(Parcel source) {
            return new CourseBottomPanel(source);
        }

        @Override
        public CourseBottomPanel[] newArray(int size) {
            return new CourseBottomPanel[size];
        }
    };
}
