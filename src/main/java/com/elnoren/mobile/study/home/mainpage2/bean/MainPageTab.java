/*
 * Describes one home page tab by key, name and display value, plus three flags and a free-form
 * parameter that are held only in memory. Only key, name and display cross a Parcel, always in
 * that order.
 */
package com.elnoren.mobile.study.home.mainpage2.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MainPageTab implements Parcelable {
    private String key;
    private String name;
    /**
     * Stored and parceled exactly as given; this class gives no meaning to particular values.
     */
    private int display;// 是否显示

    /**
     * None of the four transient fields is written by writeToParcel. A tab rebuilt from a Parcel
     * therefore starts with every flag false and customParam null, and callers have to set them
     * again.
     */
    private transient boolean isDefaultSelected;// 默认选中
    private transient boolean isInitialize;// 按照配置初始化过
    private transient boolean isShowToTop;// 置顶显示的项
    private transient Object customParam;

    public MainPageTab(String key, String name, int display) {
        this.key = key;
        this.name = name;
        this.display = display;
    }

    public boolean isDefaultSelected() {
        return isDefaultSelected;
    }

    public void setDefaultSelected(boolean defaultSelected) {
        isDefaultSelected = defaultSelected;
    }

    public boolean isInitialize() {
        return isInitialize;
    }

    public void setInitialize(boolean initialize) {
        isInitialize = initialize;
    }

    public boolean isShowToTop() {
        return isShowToTop;
    }

    public void setShowToTop(boolean showToTop) {
        isShowToTop = showToTop;
    }

    public Object getCustomParam() {
        return customParam;
    }

    public void setCustomParam(Object customParam) {
        this.customParam = customParam;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDisplay() {
        return display;
    }

    public void setDisplay(int display) {
        this.display = display;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order key, name, display must match the Parcel constructor below. A null string is
        // written as null and read back as null.
        dest.writeString(this.key);
        dest.writeString(this.name);
        dest.writeInt(this.display);
    }

    public MainPageTab(Parcel in) {
        this.key = in.readString();
        this.name = in.readString();
        this.display = in.readInt();
    }

    public static final Parcelable.Creator<MainPageTab> CREATOR = new Parcelable.Creator<MainPageTab>() {
        @Override
        public MainPageTab createFromParcel(Parcel source) {
            return new MainPageTab(source);
        }

        @Override
        public MainPageTab[] newArray(int size) {
            return new MainPageTab[size];
        }
    };
}
