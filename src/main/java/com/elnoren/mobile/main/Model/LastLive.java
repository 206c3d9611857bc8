/*
 * Holds an int result together with live parameters in two independent forms, a string and a
 * LiveParams object, as a Parcelable. Setting one form does not update the other. Fields travel in
 * the order int, string, parcelable, and the Parcel constructor must read them in that same order.
 */
package com.elnoren.mobile.main.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.live.LiveParams;

public class LastLive implements Parcelable {
    public static final Creator<LastLive> CREATOR = new Creator<LastLive>() {
        @Override
        public LastLive createFromParcel(Parcel in) {
            return new LastLive(in);
        }

        @Override
        public LastLive[] newArray(int size) {
            return new LastLive[size];
        }
    };
    private int result;
    private String liveParamsStr;
    private LiveParams liveParams;

    public LastLive() {
    }

    public LastLive(Parcel in) {
        result = in.readInt();
        liveParamsStr = in.readString();
        // The LiveParams class loader lets readParcelable find that class's CREATOR; a null
        // written by writeParcelable is read back as null.
        liveParams = in.readParcelable(LiveParams.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public LiveParams getLiveParams() {
        return liveParams;
    }

    public String getLiveParamsStr() {
        // Never returns null: a string that was never set, or was parcelled as null, comes back as
        // "".
        return liveParamsStr == null ? "" : liveParamsStr;
    }

    public int getResult() {
        return result;
    }

    public void setLiveParams(LiveParams liveParams) {
        this.liveParams = liveParams;
    }

    public void setLiveParamsStr(String liveParamsStr) {
        this.liveParamsStr = liveParamsStr;
    }

    public void setResult(int result) {
        this.result = result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(result);
        dest.writeString(liveParamsStr);
        // writeParcelable also handles a null liveParams.
        dest.writeParcelable(liveParams, flags);
    }
}
