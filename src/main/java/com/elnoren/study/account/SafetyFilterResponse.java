/*
 * Holds a safety-filter reply as six strings: the error and its description, a locked IP, an
 * unlock form path, the unlock form's ucodename value and a verify image path. The field names are
 * snake_case as they stand, and the object is Parcelable.
 */
package com.elnoren.study.account;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 安全过滤相应
 *
 *
 */

public class SafetyFilterResponse implements Parcelable {

    private String error;
    private String error_description;
    private String locked_ip;
    private String unlock_form_path;
    private String unlock_form_ucodename;
    private String verify_png_path;

    /**
     * Leaves all six strings null until the setters fill them one by one.
     */
    public SafetyFilterResponse() {
    }

    public String getError() {
        return error;
    }

    public String getError_description() {
        return error_description;
    }

    public String getLocked_ip() {
        return locked_ip;
    }

    public String getUnlock_form_path() {
        return unlock_form_path;
    }

    public String getUnlock_form_ucodename() {
        return unlock_form_ucodename;
    }

    public String getVerify_png_path() {
        return verify_png_path;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setError_description(String error_description) {
        this.error_description = error_description;
    }

    public void setLocked_ip(String locked_ip) {
        this.locked_ip = locked_ip;
    }

    public void setUnlock_form_path(String unlock_form_path) {
        this.unlock_form_path = unlock_form_path;
    }

    public void setUnlock_form_ucodename(String unlock_form_ucodename) {
        this.unlock_form_ucodename = unlock_form_ucodename;
    }

    public void setVerify_png_path(String verify_png_path) {
        this.verify_png_path = verify_png_path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the six strings in declaration order. The Parcel constructor reads them in the
        // same order, so a new field must be added at the same position in both methods.
        dest.writeString(this.error);
        dest.writeString(this.error_description);
        dest.writeString(this.locked_ip);
        dest.writeString(this.unlock_form_path);
        dest.writeString(this.unlock_form_ucodename);
        dest.writeString(this.verify_png_path);
    }

    /**
     * Reads the six strings in writeToParcel order; a field written as null reads back as null.
     */
    public SafetyFilterResponse(Parcel in) {
        this.error = in.readString();
        this.error_description = in.readString();
        this.locked_ip = in.readString();
        this.unlock_form_path = in.readString();
        this.unlock_form_ucodename = in.readString();
        this.verify_png_path = in.readString();
    }

    /**
     * Android looks up this static CREATOR to rebuild instances, for example from an Intent extra;
     * it delegates to the Parcel constructor.
     */
    public static final Creator<SafetyFilterResponse> CREATOR = new Creator<SafetyFilterResponse>() {
        @Override
        public SafetyFilterResponse createFromParcel(Parcel source) {
            return new SafetyFilterResponse(source);
        }

        @Override
        public SafetyFilterResponse[] newArray(int size) {
            return new SafetyFilterResponse[size];
        }
    };
}
