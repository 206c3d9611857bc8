/*
 * Holds a showRead int and a raw cparams JSON string, parcels both, and extracts a course id from
 * the JSON whenever it is asked for.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

import app.util4.CommonUtils2;

import org.json.JSONObject;

public class ExtendParam implements Parcelable {
    private int showRead;
    private String cparams;

    public ExtendParam() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parses cparams on every call and walks funConfig, then content, and returns content.courseId
     * only when funConfig.funTag is 1. For example,
     * {"funConfig":{"funTag":1,"content":{"courseId":"42"}}} gives "42", while the same input with
     * funTag 2 gives an empty string.
     */
    public String getCourseId() {
        if (CommonUtils2.isBlank(cparams)) {
            return "";
        }
        try {
            JSONObject object = new JSONObject(cparams);
            // When funConfig is absent, object becomes null and the next call throws. The catch
            // below absorbs that, as it does malformed JSON, and the method returns an empty
            // string.
            object = object.optJSONObject("funConfig");
            if (object.optInt("funTag") == 1) {
                JSONObject object1 = object.optJSONObject("content");
                if (object1 != null) {
                    if (object1.has("courseId")) {
                        // optString converts a non-string value, so a numeric courseId of 42 also
                        // comes back as "42".
                        return object1.optString("courseId");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getCparams() {
        return cparams;
    }

    public int getShowRead() {
        return showRead;
    }

    public void setCparams(String cparams) {
        this.cparams = cparams;
    }

    public void setShowRead(int showRead) {
        this.showRead = showRead;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.showRead);
        dest.writeString(this.cparams);
    }

    public ExtendParam(Parcel in) {
        this.showRead = in.readInt();
        this.cparams = in.readString();
    }

    public static final Parcelable.Creator<ExtendParam> CREATOR = new Parcelable.Creator<ExtendParam>() {
        @Override
        public ExtendParam createFromParcel(Parcel source) {
            return new ExtendParam(source);
        }

        @Override
        public ExtendParam[] newArray(int size) {
            return new ExtendParam[size];
        }
    };
}
