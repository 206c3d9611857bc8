/*
 * Models one country calling-code entry with its names, initials, indicator and pinyin, which can
 * be passed between activities as a Parcelable and sorted by initials. writeToParcel and the
 * Parcel constructor handle all six string fields in one fixed order, and CREATOR connects the two
 * so that a receiver such as LoginByCodeActivity can rebuild the entry from a Bundle.
 */
package com.elnoren.mobile.study.account;

import android.os.Parcel;
import android.os.Parcelable;

public class NationalCode implements Parcelable, Comparable<NationalCode> {

    @Override
    public String toString() {
        return "NationalCode{" +
                "code='" + code + '\'' +
                ", en='" + en + '\'' +
                ", zh='" + zh + '\'' +
                ", initials='" + initials + '\'' +
                ", indicator='" + indicator + '\'' +
                ", pinyin='" + pinyin + '\'' +
                '}';
    }

    private String code;
    private String en;
    private String zh;
    private String initials;
    private String indicator;
    private String pinyin;

    public NationalCode() {
    }

    /**
     * indicator and pinyin stay null with this constructor.
     */
    public NationalCode(String code, String en, String zh, String initials) {
        this.code = code;
        this.en = en;
        this.zh = zh;
        this.initials = initials;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getEn() {
        return en;
    }

    public void setEn(String en) {
        this.en = en;
    }

    public String getZh() {
        return zh;
    }

    public void setZh(String zh) {
        this.zh = zh;
    }

    public String getInitials() {
        return initials;
    }

    public void setInitials(String initials) {
        this.initials = initials;
    }

    public String getIndicator() {
        return indicator;
    }

    public void setIndicator(String indicator) {
        this.indicator = indicator;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(en);
        dest.writeString(zh);
        dest.writeString(initials);
        dest.writeString(indicator);
        dest.writeString(pinyin);
    }

    /**
     * Android calls this to rebuild instances and arrays from a parcel; a Parcelable needs this
     * public static field.
     */
    public  static final Creator<NationalCode> CREATOR = new Creator<NationalCode>() {
        /**
         * 从序列化后的对象中创建原对象
         */
        @Override
        public NationalCode createFromParcel(Parcel source) {
            return new NationalCode(source);
        }

        /**
         * 创建指定长度的原对象数组
         */
        @Override
        public NationalCode[] newArray(int size) {
            return new NationalCode[size];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel writes them; reordering either side
     * would shift the values into the wrong fields.
     */
    public NationalCode(Parcel source) {
        //注意顺序
        this.code = source.readString();
        this.en = source.readString();
        this.zh = source.readString();
        this.initials = source.readString();
        this.indicator = source.readString();
        this.pinyin = source.readString();
    }

    /**
     * Compares initials one UTF-16 char at a time, and when one is a prefix of the other the
     * shorter sorts first. Examples: "AB" against "ABC" gives -1, "B" against "AZ" gives 1, and
     * equal strings give 0. Both objects need non-null initials, because the length of each is
     * read.
     */
    @Override
    public int compareTo(NationalCode nationalCode) {
        String sortString = nationalCode.getInitials();
        int i = 0;
        while((i<initials.length()) && (i<sortString.length())){
            if(initials.charAt(i) < sortString.charAt(i)){
                return -1;
            }else if(initials.charAt(i) > sortString.charAt(i)){
                return 1;
            }
            i++;
        }
        if(initials.length() < sortString.length()){
            return -1;
        }else if(initials.length() > sortString.length()){
            return 1;
        }else{
            return 0;
        }
    }
}
