/*
 * Describes one class offered for teacher assignment: its id, name, student count, archive flag
 * and the teachers already assigned, parcelled together with the nested TeacherDetail list.
 * writeToParcel writes the scalar fields first and the teacher list last. The Parcel constructor
 * reads in the same order, rebuilding each teacher through TeacherDetail.CREATOR. getAssignIds
 * turns the assigned teachers into a plain list of user ids.
 */
package com.elnoren.mobile.course.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 *   分配班级成员实体类
 */
public class TeacherAssignClazz implements Parcelable {
    private String id;
    private String name;
    private int studentCount;
    private int isFiled; //  1：代表是归档班级
    /**
     * May be null before it is set, and again after a parcel round trip of a null list.
     */
    private List<TeacherDetail> clazzAssign;

    public TeacherAssignClazz() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Builds a fresh list on each call, so changing the result does not touch clazzAssign; it
     * returns an empty list when clazzAssign is null or empty. Ids keep the list order and
     * duplicates stay, e.g. teachers with ids a, b, a yield [a, b, a]. Each entry must be
     * non-null, since its userId is read directly through the private field, which the outer class
     * may access.
     */
    public ArrayList<String> getAssignIds() {
        ArrayList<String> ids = new ArrayList<>();
        if(clazzAssign != null && !clazzAssign.isEmpty()){
            for (TeacherDetail teacherDetail : clazzAssign) {
                ids.add(teacherDetail.userId);
            }
        }
        return ids;
    }

    public List<TeacherDetail> getClazzAssign() {
        return clazzAssign;
    }

    public String getId() {
        return id;
    }

    public int getIsFiled() {
        return isFiled;
    }

    public String getName() {
        return name;
    }

    public int getStudentCount() {
        return studentCount;
    }

    public void setClazzAssign(List<TeacherDetail> clazzAssign) {
        this.clazzAssign = clazzAssign;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsFiled(int isFiled) {
        this.isFiled = isFiled;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStudentCount(int studentCount) {
        this.studentCount = studentCount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeInt(this.studentCount);
        dest.writeInt(this.isFiled);
        // A null list is written as a -1 length and restored as null by createTypedArrayList.
        dest.writeTypedList(this.clazzAssign);
    }

    public TeacherAssignClazz(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.studentCount = in.readInt();
        this.isFiled = in.readInt();
        this.clazzAssign = in.createTypedArrayList(TeacherDetail.CREATOR);
    }

    public static final Creator<TeacherAssignClazz> CREATOR = new Creator<TeacherAssignClazz>() {
        @Override
        public TeacherAssignClazz createFromParcel(Parcel source) {
            return new TeacherAssignClazz(source);
        }

        @Override
        public TeacherAssignClazz[] newArray(int size) {
            return new TeacherAssignClazz[size];
        }
    };

    // 已经分配了的老师
    public static class TeacherDetail implements Parcelable{
        /**
         * TeacherDetail declares only the Parcel constructor below, so in this file its instances
         * come only from CREATOR.
         */
        private String userId;
        private String userName;

        public TeacherDetail(Parcel in) {
            this.userId = in.readString();
            this.userName = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public String getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes userId then userName; the Parcel constructor reads the same two strings in
            // this order.
            dest.writeString(this.userId);
            dest.writeString(this.userName);
        }

        public static final Creator<TeacherDetail> CREATOR = new Creator<TeacherDetail>() {
            @Override
            public TeacherDetail createFromParcel(Parcel in) {
                return new TeacherDetail(in);
            }

            @Override
            public TeacherDetail[] newArray(int size) {
                return new TeacherDetail[size];
            }
        };
    }

}
