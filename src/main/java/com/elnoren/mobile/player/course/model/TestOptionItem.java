/*
 * A Parcelable option of an in-video question, so it can travel in intents or bundles. The parcel
 * constructor reads name, description and the right flag in the same order that writeToParcel
 * writes them. Changing one order without the other mixes up the fields.
 */
package com.elnoren.mobile.player.course.model;

import android.os.Parcel;
import android.os.Parcelable;

/** One option of a question shown during a course video: its letter (name), its text and whether it is right. */
public class TestOptionItem implements Parcelable {
    private String name;
    private String description;
    private boolean isRight;

    public TestOptionItem() {
    }

    protected TestOptionItem(Parcel in) {
        name = in.readString();
        description = in.readString();
        // The boolean travels as one byte: 1 for right, 0 otherwise, and any nonzero byte reads
        // back as true.
        isRight = in.readByte() != 0;
    }

    public static final Creator<TestOptionItem> CREATOR = new Creator<TestOptionItem>() {
        @Override
        public TestOptionItem createFromParcel(Parcel in) {
            return new TestOptionItem(in);
        }

        @Override
        public TestOptionItem[] newArray(int size) {
            return new TestOptionItem[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean isRight() {
        return isRight;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(description);
        dest.writeByte((byte) (isRight ? 1 : 0));
    }
}
