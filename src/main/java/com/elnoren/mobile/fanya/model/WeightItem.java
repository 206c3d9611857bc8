/*
 * One weight entry in the course settings. It holds an optional Proportion, a subtitle, a title, a
 * tip icon flag, tip text and a list of Config options. The parceling order is proportion,
 * subtitle, title, config, showTipIcon, tips. This differs from the declaration order, and
 * writeToParcel and the Parcel constructor must keep it identical.
 */
package com.elnoren.mobile.fanya.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 权重条目配置
 */
public class WeightItem implements Parcelable {
    public static final Parcelable.Creator<WeightItem> CREATOR = new Parcelable.Creator<WeightItem>() {
        @Override
        public WeightItem createFromParcel(Parcel source) {
            return new WeightItem(source);
        }

        @Override
        public WeightItem[] newArray(int size) {
            return new WeightItem[size];
        }
    };
    /*职务设置*/
    private Proportion proportion;
    /*副标题*/
    private String subtitle;
    /*标题*/
    private String title;
    /*是否展示提示图表*/
    private int showTipIcon;
    /*条目提示信息*/
    private String tips;
    /*权重条目设置,只有一项的情况是输入框*/
    private List<Config> config;

    public WeightItem() {
    }

    public Proportion getProportion() {
        return proportion;
    }

    public void setProportion(Proportion proportion) {
        this.proportion = proportion;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Config> getConfig() {
        return config;
    }

    public void setConfig(List<Config> config) {
        this.config = config;
    }

    public int getShowTipIcon() {
        return showTipIcon;
    }

    public void setShowTipIcon(int showTipIcon) {
        this.showTipIcon = showTipIcon;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.proportion, flags);
        dest.writeString(this.subtitle);
        dest.writeString(this.title);
        // The config list is a typed list. A null list is written as -1 and comes back null, an
        // empty list comes back as an empty ArrayList, and each element is rebuilt through
        // Config.CREATOR.
        dest.writeTypedList(this.config);
        dest.writeInt(this.showTipIcon);
        dest.writeString(this.tips);
    }

    public WeightItem(Parcel in) {
        // Reads must mirror writeToParcel. For example, showTipIcon is read fifth, after the list,
        // not fourth as its declaration would suggest.
        this.proportion = in.readParcelable(Proportion.class.getClassLoader());
        this.subtitle = in.readString();
        this.title = in.readString();
        this.config = in.createTypedArrayList(Config.CREATOR);
        this.showTipIcon = in.readInt();
        this.tips = in.readString();
    }
}
