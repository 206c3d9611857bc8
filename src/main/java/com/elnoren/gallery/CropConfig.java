/*
 * Parcelable crop settings that AlbumSelector places in AlbumOptions. Instances come only from
 * create, which sets supportCrop. The other fields start as an adjustable 1:1 frame that fills the
 * screen width and can be changed through chained setters.
 */
package com.elnoren.gallery;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 图片裁剪配置
 */
public class CropConfig implements Parcelable {
    public boolean supportCrop; //是否支持裁剪
    public boolean supportSettingSize = true; //是否支持裁剪框比例设置
    /**
     * aspectRatioX and aspectRatioY together give the frame ratio, for example X 16 and Y 9 for
     * 16:9; both default to 1.
     */
    public int aspectRatioX = 1;
    public int aspectRatioY= 1;
    public boolean supportFitScreenWidth = true;  //强制裁剪宽度充满屏幕

    public CropConfig setAspectRatioY(int aspectRatioY) {
        this.aspectRatioY = aspectRatioY;
        return this;
    }
    public CropConfig setAspectRatioX(int aspectRatioX) {
        this.aspectRatioX = aspectRatioX;
        return this;
    }
    public CropConfig setSupportSettingSize(boolean supportSettingSize) {
        this.supportSettingSize = supportSettingSize;
        return this;
    }
    public CropConfig setSupportFitScreenWidth(boolean supportFitScreenWidth) {
        this.supportFitScreenWidth = supportFitScreenWidth;
        return this;
    }
    /**
     * Private, so code outside the class builds instances through create or the Parcel
     * constructor.
     */
    private CropConfig(){

    }

    public static CropConfig create(boolean supportCrop){
        CropConfig cropConfig = new CropConfig();
        cropConfig.supportCrop = supportCrop;
        return cropConfig;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is supportCrop, supportSettingSize, X, Y, supportFitScreenWidth. The
        // Parcel constructor must read the same sequence, so a new field has to be added to both
        // at the same position.
        dest.writeByte(this.supportCrop ? (byte) 1 : (byte) 0);
        dest.writeByte(this.supportSettingSize ? (byte) 1 : (byte) 0);
        dest.writeInt(this.aspectRatioX);
        dest.writeInt(this.aspectRatioY);
        dest.writeByte(this.supportFitScreenWidth ? (byte) 1 : (byte) 0);
    }

    public CropConfig(Parcel in) {
        this.supportCrop = in.readByte() != 0;
        this.supportSettingSize = in.readByte() != 0;
        this.aspectRatioX = in.readInt();
        this.aspectRatioY = in.readInt();
        this.supportFitScreenWidth = in.readByte() != 0;
    }

    public static final Parcelable.Creator<CropConfig> CREATOR = new Parcelable.Creator<CropConfig>() {
        @Override
        public CropConfig createFromParcel(Parcel source) {
            return new CropConfig(source);
        }

        @Override
        public CropConfig[] newArray(int size) {
            return new CropConfig[size];
        }
    };
}
