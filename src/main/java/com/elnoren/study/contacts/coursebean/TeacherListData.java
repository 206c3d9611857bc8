/*
 * Extends the base course response with two lists of class members, teachers and assistants, and
 * keeps them through Parcel round trips. The parcel holds the base fields first, then the teacher
 * list, then the assistant list. The Parcel constructor reads in that same order and delegates the
 * base part to CourseBaseResponse.
 */
package com.elnoren.study.contacts.coursebean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/*
 * 教师名单
 */

public class TeacherListData extends CourseBaseResponse {

    private List<StudentClassMember> teamTeacherData;// 班级教师信息
    private List<StudentClassMember> teamAssistantData;// 班级助教信息

    public TeacherListData() {
        super();
    }

    public TeacherListData(Parcel in) {
        super(in);
        // createTypedArrayList returns null when a null list was written, so either list may be
        // null after unparcelling.
        teamTeacherData = in.createTypedArrayList(StudentClassMember.CREATOR);
        teamAssistantData = in.createTypedArrayList(StudentClassMember.CREATOR);
    }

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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields must come before the lists because the Parcel constructor calls
        // super(in) before reading them.
        super.writeToParcel(dest, flags);
        dest.writeTypedList(teamTeacherData);
        dest.writeTypedList(teamAssistantData);
    }

    public static final Creator<TeacherListData> CREATOR = new Creator<TeacherListData>() {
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
