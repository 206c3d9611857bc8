/*
 * Holds a red packet's settings: the total amount, the packet count, preformatted display strings,
 * the prize display flag and amount, a permission value and a payment string. They are parcelled
 * in declaration order.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class RedPacketCfg implements Parcelable {
    /**
     * Stored as an int, so the largest amount it can hold is 2147483647 fen, about 21,474,836.47
     * yuan; a value of 880 stands for 8.80.
     */
    private int fee; //红包金额 单位分
    private int size;//红包个数
    /**
     * Set independently of fee and size and never recomputed here, so callers must keep it in step
     * when either number changes.
     */
    private String formartFee; //红包个数和总金额 "6个 8.80元"
    private String formartPrizeFee;
    private int showPrize; //0不显示抽中的内容 1显示
    private int prizeFee; //中奖金额
    private int permission;
    private String payMent;

    public RedPacketCfg(){

    }

    /**
     * Reads in the exact order writeToParcel writes: fee, size, both formatted strings, showPrize,
     * prizeFee, permission, payMent.
     */
    public RedPacketCfg(Parcel in) {
        fee = in.readInt();
        size = in.readInt();
        formartFee = in.readString();
        formartPrizeFee = in.readString();
        showPrize = in.readInt();
        prizeFee = in.readInt();
        permission = in.readInt();
        payMent = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getFee() {
        return fee;
    }

    public String getFormartFee() {
        return formartFee;
    }

    public String getFormartPrizeFee() {
        return formartPrizeFee;
    }

    public String getPayMent() {
        return payMent;
    }

    public int getPermission() {
        return permission;
    }

    public int getPrizeFee() {
        return prizeFee;
    }

    public int getShowPrize() {
        return showPrize;
    }

    public int getSize() {
        return size;
    }

    public void setFee(int fee) {
        this.fee = fee;
    }

    public void setFormartFee(String formartFee) {
        this.formartFee = formartFee;
    }

    public void setFormartPrizeFee(String formartPrizeFee) {
        this.formartPrizeFee = formartPrizeFee;
    }

    public void setPayMent(String payMent) {
        this.payMent = payMent;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public void setPrizeFee(int prizeFee) {
        this.prizeFee = prizeFee;
    }

    public void setShowPrize(int showPrize) {
        this.showPrize = showPrize;
    }

    public void setSize(int size) {
        this.size = size;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(fee);
        dest.writeInt(size);
        dest.writeString(formartFee);
        dest.writeString(formartPrizeFee);
        dest.writeInt(showPrize);
        dest.writeInt(prizeFee);
        dest.writeInt(permission);
        dest.writeString(payMent);
    }

    public static final Creator<RedPacketCfg> CREATOR = new Creator<RedPacketCfg>() {
        @Override
        public RedPacketCfg createFromParcel(Parcel in) {
            return new RedPacketCfg(in);
        }

        @Override
        public RedPacketCfg[] newArray(int size) {
            return new RedPacketCfg[size];
        }
    };
}
