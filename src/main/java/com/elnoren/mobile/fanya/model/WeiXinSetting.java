/*
 * Switch for pushing messages to WeChat, held as an outer object that wraps one ConfigBean whose
 * only value is an int flag. The outer class parcels just the nested bean, and the bean parcels
 * just its int. The whole object therefore round-trips as a single nested value that may be null.
 */
package com.elnoren.mobile.fanya.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 推送微信群私聊公众号消息系统开关
 */
public class WeiXinSetting implements Parcelable {

    public static final Parcelable.Creator<WeiXinSetting> CREATOR = new Parcelable.Creator<WeiXinSetting>() {
        @Override
        public WeiXinSetting createFromParcel(Parcel source) {
            return new WeiXinSetting(source);
        }

        @Override
        public WeiXinSetting[] newArray(int size) {
            return new WeiXinSetting[size];
        }
    };
    /*配置实体*/
    private ConfigBean config;

    public WeiXinSetting() {
    }

    public ConfigBean getConfig() {
        return config;
    }

    public void setConfig(ConfigBean config) {
        this.config = config;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A missing config is written as null and read back as null, so getConfig can return null
        // even after a round trip.
        dest.writeParcelable(this.config, flags);
    }

    public WeiXinSetting(Parcel in) {
        // The ConfigBean class loader lets readParcelable locate the nested CREATOR.
        this.config = in.readParcelable(ConfigBean.class.getClassLoader());
    }

    public static class ConfigBean implements Parcelable {

        public static final Parcelable.Creator<ConfigBean> CREATOR = new Parcelable.Creator<ConfigBean>() {
            @Override
            public ConfigBean createFromParcel(Parcel source) {
                return new ConfigBean(source);
            }

            @Override
            public ConfigBean[] newArray(int size) {
                return new ConfigBean[size];
            }
        };
        /*是否推微信群 1是0否*/
        private int pushToWeixin;

        public ConfigBean() {
        }

        public int getPushToWeixin() {
            return pushToWeixin;
        }

        public void setPushToWeixin(int pushToWeixin) {
            this.pushToWeixin = pushToWeixin;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // A bean made with the no-argument constructor holds 0 here, and that 0 round-trips
            // unchanged.
            dest.writeInt(this.pushToWeixin);
        }

        public ConfigBean(Parcel in) {
            this.pushToWeixin = in.readInt();
        }
    }
}
