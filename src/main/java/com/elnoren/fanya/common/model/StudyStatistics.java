/*
 * Parcelable value for one displayed row: left and right text, an image, a type and a target url,
 * all strings. The five constants hold the same words as the field names. Parceling writes and
 * reads the fields in one fixed order.
 */
package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 存放一行的数据
 */
public class StudyStatistics implements Parcelable {

    public static final String LEFT = "left";
    public static final String RIGHT = "right";
    public static final String IMAGE = "image";
    public static final String TYPE = "type";
    public static final String URL = "url";

    public String left;//左边的文字
    public String right;//右边的文字
    public String image;//图片
    public String type;//数据类型
    public String url;//跳转的url

    /**
     * Arguments follow the parcel layout order: left, right, image, type, url.
     */
    public StudyStatistics(String left, String right, String image,
                           String type, String url) {
        this.left = left;
        this.right = right;
        this.image = image;
        this.type = type;
        this.url = url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getImage() {
        return image;
    }

    public String getLeft() {
        return left;
    }

    public String getRight() {
        return right;
    }

    public String getType() {
        return type;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLeft(String left) {
        this.left = left;
    }

    public void setRight(String right) {
        this.right = right;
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
        // The Parcel constructor reads in this same order; changing one side without the other
        // shifts values, so left would receive right's text.
        dest.writeString(left);
        dest.writeString(right);
        dest.writeString(image);
        dest.writeString(type);
        dest.writeString(url);
    }

    /**
     * Leaves every field null.
     */
    public StudyStatistics() {
    }

    public StudyStatistics(Parcel in) {
        this.left = in.readString();
        this.right = in.readString();
        this.image = in.readString();
        this.type = in.readString();
        this.url = in.readString();
    }

    /**
     * The Parcelable contract looks up this static CREATOR to rebuild instances from a Parcel;
     * newArray only allocates an empty array.
     */
    public static final Parcelable.Creator<StudyStatistics> CREATOR = new Parcelable.Creator<StudyStatistics>() {
        @Override
        public StudyStatistics createFromParcel(Parcel in) {
            return new StudyStatistics(in);
        }

        @Override
        public StudyStatistics[] newArray(int size) {
            return new StudyStatistics[size];
        }
    };
}
