/*
 * Parcelable record joining a numeric role code, a TeacherPerson and a person ID string. The role
 * is stored as the raw int and becomes a MeetRole only when getRole reads it, so setRole accepts
 * any integer. The Parcel constructor and writeToParcel must keep the same field order: role,
 * person, personid.
 */
package com.elnoren.mobile.conferencesw.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CourseTeacher implements Parcelable{

        private int role;
        private TeacherPerson person;
        private String personid;


        public CourseTeacher(Parcel in) {
            role = in.readInt();
            // person is nested as a Parcelable and read with TeacherPerson's class loader, so its
            // creator can be found.
            person = in.readParcelable(TeacherPerson.class.getClassLoader());
            personid = in.readString();
        }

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

        @Override
        public int describeContents() {
            return 0;
        }

        public TeacherPerson getPerson() {
            return person;
        }

        public String getPersonid() {
            return personid;
        }

        /**
         * Compares the stored code with five MeetRole values in turn. A code that matches none of
         * them falls back to STUDENT instead of failing.
         */
        public MeetRole getRole() {
            if(role == MeetRole.CREATOR.value){
                return MeetRole.CREATOR;
            }
            if(role == MeetRole.TEACHER.value){
                return MeetRole.TEACHER;
            }
            if(role == MeetRole.ASSISTANT.value){
                return MeetRole.ASSISTANT;
            }
            if(role == MeetRole.SPECTATOR.value){
                return MeetRole.SPECTATOR;
            }
            if(role == MeetRole.ASS_SPECTATOR.value){
                return MeetRole.ASS_SPECTATOR;
            }
            return MeetRole.STUDENT;
        }

        public void setPerson(TeacherPerson person) {
            this.person = person;
        }

        public void setPersonid(String personid) {
            this.personid = personid;
        }

        public void setRole(int role) {
            this.role = role;
        }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(role);
            dest.writeParcelable(person, flags);
            dest.writeString(personid);
    }
}
