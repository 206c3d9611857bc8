/*
 * Caches the text converted from a voice message together with a display status, keyed by a string
 * id, and moves it across Android Parcels. writeToParcel and the Parcel constructor both use the
 * order id, text, showStatus.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class VoiceToTextCacheBean implements Parcelable {
    private String id;
    private String text;//转换后的文字
    private int showStatus;//显示转换后文字的状态

    public VoiceToTextCacheBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public int getShowStatus() {
        return showStatus;
    }

    public String getText() {
        return text;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setShowStatus(int showStatus) {
        this.showStatus = showStatus;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Each write must be matched by the read at the same position in the Parcel constructor. A
     * missing or reordered field corrupts every field after it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.text);
        dest.writeInt(this.showStatus);
    }

    public VoiceToTextCacheBean(Parcel in) {
        this.id = in.readString();
        this.text = in.readString();
        this.showStatus = in.readInt();
    }

    public static final Creator<VoiceToTextCacheBean> CREATOR = new Creator<VoiceToTextCacheBean>() {
        @Override
        public VoiceToTextCacheBean createFromParcel(Parcel source) {
            return new VoiceToTextCacheBean(source);
        }

        @Override
        public VoiceToTextCacheBean[] newArray(int size) {
            return new VoiceToTextCacheBean[size];
        }
    };
}
