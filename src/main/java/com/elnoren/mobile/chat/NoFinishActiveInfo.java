/*
 * Parcelable record of a result string, a count, a nested NoFinishLiveInfo description and an
 * href. writeToParcel and the Parcel constructor must handle these four fields in the same order,
 * and CREATOR rebuilds instances through that constructor.
 */
package com.elnoren.mobile.chat;

import android.os.Parcel;
import android.os.Parcelable;

public class NoFinishActiveInfo implements Parcelable {
    private String result;
    private int count;
    private NoFinishLiveInfo description;
    private String href;
    public NoFinishActiveInfo(){}
    public int describeContents(){
        return 0;
    }
    public int getCount() {
        return count;
    }

    public NoFinishLiveInfo getDescription() {
        return description;
    }

    public String getHref() {
        return href;
    }
    public String getResult() {
        return result;
    }
    public void setCount(int count) {
        this.count = count;
    }
    public void setDescription(NoFinishLiveInfo description) {
        this.description = description;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public void setResult(String result) {
        this.result = result;
    }
    public static final Creator<NoFinishActiveInfo> CREATOR = new Creator<NoFinishActiveInfo>(){
        public NoFinishActiveInfo createFromParcel(Parcel source){
            return  new NoFinishActiveInfo(source);
        }
        public NoFinishActiveInfo[] newArray(int size){
            return new NoFinishActiveInfo[size];
        }
    };

    /**
     * Order here is result, count, description, href; changing it without changing the constructor
     * shifts every later field.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(result);
        dest.writeInt(count);
        dest.writeParcelable(description,flags);
        dest.writeString(href);
    }
    public NoFinishActiveInfo(Parcel in){
        result = in.readString();
        count = in.readInt();
        // Passing the NoFinishLiveInfo class loader lets the nested object be found and rebuilt; a
        // null description written above comes back as null.
        description = in.readParcelable(NoFinishLiveInfo.class.getClassLoader());
        href = in.readString();
    }
}
