/*
 * Parcelable holder for one course task: a unique id, an active type, a title, its Course and
 * Clazz, and extra info. Because it is Parcelable it can be passed between Android components
 * through a Parcel. writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.elnoren.mobile.resource.ui;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;

public class ResCourseTask implements Parcelable {
    private String uniqueId;
    private int activeType;
    private String title;
    private Course course;
    private Clazz clazz;
    private String extraInfo;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR is the static field Android looks up to rebuild instances; it delegates to the
     * Parcel constructor.
     */
    public static final Creator<ResCourseTask> CREATOR = new Creator<ResCourseTask>() {
        @Override
        public ResCourseTask createFromParcel(Parcel parcel) {
            return new ResCourseTask(parcel);
        }

        @Override
        public ResCourseTask[] newArray(int size) {
            return new ResCourseTask[size];
        }
    };

    public ResCourseTask() {
    }

    public int getActiveType() {
        return activeType;
    }

    public Clazz getClazz() {
        return clazz;
    }

    public Course getCourse() {
        return course;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getTitle() {
        return title;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setActiveType(int activeType) {
        this.activeType = activeType;
    }

    public void setClazz(Clazz clazz) {
        this.clazz = clazz;
    }

    public void setCourse(Course course) {
        this.course = course;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Fields are written in the order uniqueId, activeType, title, course, clazz, extraInfo. The
     * Parcel constructor reads them back in exactly this order. Adding or reordering a field means
     * changing both places, or values end up in the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uniqueId);
        dest.writeInt(activeType);
        dest.writeString(title);
        dest.writeParcelable(course, flags);
        dest.writeParcelable(clazz, flags);
        dest.writeString(extraInfo);
    }

    public ResCourseTask(Parcel parcel) {
        uniqueId = parcel.readString();
        activeType = parcel.readInt();
        title = parcel.readString();
        // Each nested Parcelable is read with its own class's loader so the framework can find the
        // Course and Clazz creators.
        course = parcel.readParcelable(Course.class.getClassLoader());
        clazz = parcel.readParcelable(Clazz.class.getClassLoader());
        extraInfo = parcel.readString();
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }
}
