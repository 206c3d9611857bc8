/*
 * Response entity that adds a teacher list and an assistant list, both of class members, to
 * CourseBaseResponse and carries them through a Parcel.
 */
package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.fanya.model.CourseBaseResponse;

import java.util.List;

/**
 * 教师列表数据实体
 */
public class TeacherListData extends CourseBaseResponse {

    private List<StudentClassMember> teamTeacherData;//老师列表
    private List<StudentClassMember> teamAssistantData;//助教列表

    public List<StudentClassMember> getTeamAssistantData() {
        return teamAssistantData;
    }

    public List<StudentClassMember> getTeamTeacherData() {
        return teamTeacherData;
    }

    public void setTeamAssistantData(List<StudentClassMember> teamAssistantData) {
        this.teamAssistantData = teamAssistantData;
    }

    public void setTeamTeacherData(List<StudentClassMember> teamTeacherData) {
        this.teamTeacherData = teamTeacherData;
    }

    public TeacherListData() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass writes its fields first because the Parcel constructor calls super(in)
        // before reading the lists.
        super.writeToParcel(dest, flags);
        // Teachers go before assistants, and the constructor reads them back in that order; a null
        // list returns as null.
        dest.writeTypedList(teamTeacherData);
        dest.writeTypedList(teamAssistantData);
    }

    public TeacherListData(Parcel in) {
        super(in);
        this.teamTeacherData = in.createTypedArrayList(StudentClassMember.CREATOR);
        this.teamAssistantData = in.createTypedArrayList(StudentClassMember.CREATOR);
    }

    /**
     * A CREATOR on this class makes unparceling produce TeacherListData, lists included, rather
     * than the superclass type.
     */
    public static final Parcelable.Creator<TeacherListData> CREATOR = new Parcelable.Creator<TeacherListData>() {
        @Override
        public TeacherListData createFromParcel(Parcel in) {
            return new TeacherListData(in);
        }

        @Override
        public TeacherListData[] newArray(int size) {
            return new TeacherListData[size];
        }
    };
}
