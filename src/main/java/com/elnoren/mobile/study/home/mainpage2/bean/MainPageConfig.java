/*
 * Carries the home page display configuration, a set of int switches plus the tab list, and lets
 * it travel as a Parcelable. writeToParcel and the Parcel constructor form a pair that must read
 * exactly what was written, in the same order. The nested MainPageTab list is rebuilt through that
 * class's own CREATOR.
 */
package com.elnoren.mobile.study.home.mainpage2.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 首页配置
 */
public class MainPageConfig implements Parcelable {
    public int showHp_model;
    // 资源显示权限
    @Deprecated
    public int showHp_guanzhu;
    @Deprecated
    public int showHp_zhishipin;// 知识拼
    public int showHp_zhizhen;
    @Deprecated
    public int showHp_changyong;
    @Deprecated
    public int showHp_huodong;
    @Deprecated
    public int showHp_faxian;
    @Deprecated
    public int showHp_weidushu;

    public int showMicroServiceHp;// 显示微服务hp
    // 首页列表排序
    @Deprecated
    public List<String> sort;
    public List<MainPageTab> list;

    public MainPageConfig() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order differs from the field declaration order. Any field that is added or
        // moved here must be read at the same position in the Parcel constructor, or every later
        // value is shifted.
        dest.writeInt(this.showHp_model);
        dest.writeInt(this.showMicroServiceHp);
        dest.writeInt(this.showHp_changyong);
        dest.writeInt(this.showHp_faxian);
        dest.writeInt(this.showHp_guanzhu);
        dest.writeInt(this.showHp_huodong);
        dest.writeInt(this.showHp_weidushu);
        dest.writeInt(this.showHp_zhishipin);
        dest.writeInt(this.showHp_zhizhen);
        // A null sort or list is written as a marker and comes back as null rather than as an
        // empty list.
        dest.writeStringList(this.sort);
        dest.writeTypedList(this.list);
    }

    public MainPageConfig(Parcel in) {
        this.showHp_model = in.readInt();
        this.showMicroServiceHp = in.readInt();
        this.showHp_changyong = in.readInt();
        this.showHp_faxian = in.readInt();
        this.showHp_guanzhu = in.readInt();
        this.showHp_huodong = in.readInt();
        this.showHp_weidushu = in.readInt();
        this.showHp_zhishipin = in.readInt();
        this.showHp_zhizhen = in.readInt();
        this.sort = in.createStringArrayList();
        this.list = in.createTypedArrayList(MainPageTab.CREATOR);
    }

    public static final Parcelable.Creator<MainPageConfig> CREATOR = new Parcelable.Creator<MainPageConfig>() {
        @Override
        public MainPageConfig createFromParcel(Parcel source) {
            return new MainPageConfig(source);
        }

        @Override
        public MainPageConfig[] newArray(int size) {
            return new MainPageConfig[size];
        }
    };
}
