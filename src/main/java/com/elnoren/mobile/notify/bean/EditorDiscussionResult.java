/*
 * Carries a title, detail text and a list of image strings as public fields, parcelled as two
 * strings and a string list.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class EditorDiscussionResult implements Parcelable {
    public String detail;
    public List<String> images;
    public String title;

    public EditorDiscussionResult() {
    }

    public int describeContents() {
        return 0;
    }

    /**
     * title goes first, then detail, then images, which differs from the declaration order. The
     * Parcel constructor reads in this same order.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.detail);
        dest.writeStringList(this.images);
    }

    public EditorDiscussionResult(Parcel in) {
        this.title = in.readString();
        this.detail = in.readString();
        // createStringArrayList returns null when writeStringList was given a null list, so images
        // may be null after unparcelling.
        this.images = in.createStringArrayList();
    }

    public static final Creator<EditorDiscussionResult> CREATOR = new Creator<EditorDiscussionResult>() {
        public EditorDiscussionResult createFromParcel(Parcel source) {
            return new EditorDiscussionResult(source);
        }

        public EditorDiscussionResult[] newArray(int size) {
            return new EditorDiscussionResult[size];
        }
    };
}
