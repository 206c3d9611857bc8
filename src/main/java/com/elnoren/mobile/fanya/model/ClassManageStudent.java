/*
 * Extends the superclass's parcel format with one trailing flag: writeToParcel and the Parcel
 * constructor both handle the inherited fields first and the groupLeader byte last.
 */
package com.elnoren.mobile.fanya.model;

import android.os.Parcel;

import com.elnoren.study.contacts.coursebean.StudentClassMember;

/**
 * A class member as the teacher's class management lists it: a StudentClassMember that may lead
 * its class group.
 */
public class ClassManageStudent extends StudentClassMember {

    private boolean groupLeader;

    public ClassManageStudent() {
    }

    public boolean isGroupLeader() {
        return groupLeader;
    }

    public void setGroupLeader(boolean groupLeader) {
        this.groupLeader = groupLeader;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The flag travels as a byte, 1 for true and 0 for false, and the reader counts any
        // nonzero byte as true.
        dest.writeByte((byte) (groupLeader ? 1 : 0));
    }

    protected ClassManageStudent(Parcel in) {
        super(in);
        groupLeader = in.readByte() != 0;
    }

    /**
     * Declaring CREATOR here makes unparceling through this class build a ClassManageStudent, flag
     * included.
     */
    public static final Creator<ClassManageStudent> CREATOR = new Creator<ClassManageStudent>() {
        @Override
        public ClassManageStudent createFromParcel(Parcel in) {
            return new ClassManageStudent(in);
        }

        @Override
        public ClassManageStudent[] newArray(int size) {
            return new ClassManageStudent[size];
        }
    };
}
