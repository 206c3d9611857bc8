/*
 * Carries one teaching-team member between screens as a Parcelable: writeToParcel flattens the
 * five fields, and CREATOR rebuilds them through the Parcel constructor. The write and read sides
 * must take the fields in the same order and with the same types, or every field after the first
 * mismatch is read wrong.
 */
package com.elnoren.mobile.fanya;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A member of a course's teaching team (teamTeacherList / teamAssistantList of the course manage
 * response): role 1 teacher (1 is the creator's team), 0 assistant, 3 a teacher who only teaches.
 */
public class CourseTeacher implements Parcelable {

    private String id;
    private String personId;
    private String userId;
    private String personName;
    private int role;

    /**
     * Leaves every string null and role 0, which is the assistant value.
     */
    public CourseTeacher() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes four strings (id, personId, userId, personName), then the int role. The protected
        // constructor below reads them back in exactly this order.
        dest.writeString(id);
        dest.writeString(personId);
        dest.writeString(userId);
        dest.writeString(personName);
        dest.writeInt(role);
    }

    protected CourseTeacher(Parcel in) {
        id = in.readString();
        personId = in.readString();
        userId = in.readString();
        personName = in.readString();
        role = in.readInt();
    }

    /**
     * Android finds this field by the name CREATOR when unparceling the class; newArray serves
     * typed arrays of it.
     */
    public static final Creator<CourseTeacher> CREATOR = new Creator<CourseTeacher>() {
        @Override
        public CourseTeacher createFromParcel(Parcel in) {
            return new CourseTeacher(in);
        }

        @Override
        public CourseTeacher[] newArray(int size) {
            return new CourseTeacher[size];
        }
    };
}
