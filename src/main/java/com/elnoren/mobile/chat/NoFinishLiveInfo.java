/*
 * Adds a thumb and a page number string to LiveParams and stays parcelable by writing the parent's
 * fields first and then these two.
 */
package com.elnoren.mobile.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.live.LiveParams;

public class NoFinishLiveInfo extends LiveParams {
    private String thumb;
    private String pageNum;
    public  NoFinishLiveInfo(){}
    public int describeContents(){
        return 0;
    }
    public String getPageNum(){return pageNum;}
    public String getThumb(){
        return thumb;
    }
    public void setPageNum(String pageNum){
        this.pageNum = pageNum;
    }
    public void setThumb(String thumb){
        this.thumb = thumb;
    }
    /**
     * Declaring CREATOR here makes reading from a Parcel rebuild this subclass rather than the
     * parent.
     */
    public static final Parcelable.Creator<NoFinishLiveInfo> CREATOR = new Parcelable.Creator<NoFinishLiveInfo>(){
        public  NoFinishLiveInfo createFromParcel(Parcel source){
            return new NoFinishLiveInfo(source);
        }
        public  NoFinishLiveInfo[] newArray(int size){
            return new NoFinishLiveInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Because the parent writes first, the Parcel constructor must let super(in) read that
        // part before it reads thumb and pageNum in this same order.
        super.writeToParcel(dest, flags);
        dest.writeString(thumb);
        dest.writeString(pageNum);
    }
    public NoFinishLiveInfo(Parcel in){
        super(in);
        thumb = in.readString();
        pageNum = in.readString();
    }

}
