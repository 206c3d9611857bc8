/*
 * Carries a course test as an attachment with a logo, title, int toolbar type, URL and work id.
 * The fields have getters only, so apart from defaults they are set by the Parcel constructor,
 * which reads them in the same order that writeToParcel writes them.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A course test carried as an attachment.
 */
public class AttCourseCeyan implements Parcelable {

    private String logo;
    private String title;
    private int toolbarType;
    private String url;
    private String workid;

    public AttCourseCeyan() {
    }

    /**
     * Order is logo, title, toolbarType (an int), url, workid; the single int has to stay in the
     * third slot in both methods.
     */
    protected AttCourseCeyan(Parcel in) {
        logo = in.readString();
        title = in.readString();
        toolbarType = in.readInt();
        url = in.readString();
        workid = in.readString();
    }

    public String getLogo() {
        return logo;
    }

    public String getTitle() {
        return title;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    public String getUrl() {
        return url;
    }

    public String getWorkid() {
        return workid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(logo);
        dest.writeString(title);
        // If this int moved to another position, every string read after it would be shifted out
        // of step.
        dest.writeInt(toolbarType);
        dest.writeString(url);
        dest.writeString(workid);
    }

    public static final Creator<AttCourseCeyan> CREATOR = new Creator<AttCourseCeyan>() {
        @Override
        public AttCourseCeyan createFromParcel(Parcel in) {
            return new AttCourseCeyan(in);
        }

        @Override
        public AttCourseCeyan[] newArray(int size) {
            return new AttCourseCeyan[size];
        }
    };
}
