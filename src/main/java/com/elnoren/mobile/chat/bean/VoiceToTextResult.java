/*
 * Holds a voice-to-text reply as a result string and an integer err_no, and moves it across
 * Android Parcels. result is written before err_no, and the Parcel constructor reads them in that
 * same order.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class VoiceToTextResult implements Parcelable {
    private String result;
    private int err_no;

    public VoiceToTextResult() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getErr_no() {
        return err_no;
    }

    public String getResult() {
        return result;
    }

    public void setErr_no(int err_no) {
        this.err_no = err_no;
    }

    public void setResult(String result) {
        this.result = result;
    }

    /**
     * A null result is written as a null marker and comes back as null. err_no stays 0 when it was
     * never set.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.result);
        dest.writeInt(this.err_no);
    }

    public VoiceToTextResult(Parcel in) {
        this.result = in.readString();
        this.err_no = in.readInt();
    }

    public static final Creator<VoiceToTextResult> CREATOR = new Creator<VoiceToTextResult>() {
        @Override
        public VoiceToTextResult createFromParcel(Parcel source) {
            return new VoiceToTextResult(source);
        }

        @Override
        public VoiceToTextResult[] newArray(int size) {
            return new VoiceToTextResult[size];
        }
    };
}
