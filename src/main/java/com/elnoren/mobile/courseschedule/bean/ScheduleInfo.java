/*
 * Stores one schedule row per puid in the Room table schedule_info. The row holds four nullable
 * strings beside its key. The class is also Parcelable, so a row can be passed between Android
 * components. writeToParcel and the Parcel constructor must handle the fields in the same order,
 * because every field is a String and a mismatch would fail silently.
 */
package com.elnoren.mobile.courseschedule.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "schedule_info")
public class ScheduleInfo implements Parcelable {
    /**
     * puid is the primary key and is declared non-null for Room, which makes the column NOT NULL;
     * setPuid does not check for null itself.
     */
    @NonNull
    private @PrimaryKey
    String puid;
    private String curriculum;//课程表名称
    private String curriculumCode;//课程表id
    private String lessonCode;//当前课程
    private String currentWeek;//当前周


    public String getCurrentWeek() {
        return currentWeek;
    }

    public String getCurriculum() {
        return curriculum;
    }

    public String getCurriculumCode() {
        return curriculumCode;
    }

    public String getLessonCode() {
        return lessonCode;
    }

    public String getPuid() {
        return puid;
    }


    public void setCurrentWeek(String currentWeek) {
        this.currentWeek = currentWeek;
    }

    public void setCurriculum(String curriculum) {
        this.curriculum = curriculum;
    }

    public void setCurriculumCode(String curriculumCode) {
        this.curriculumCode = curriculumCode;
    }

    public void setLessonCode(String lessonCode) {
        this.lessonCode = lessonCode;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    /**
     * Lets callers create an empty row and fill it through the setters.
     */
    public ScheduleInfo() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes puid, curriculum, curriculumCode, lessonCode and currentWeek in that order. The flags
     * argument is ignored.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.puid);
        dest.writeString(this.curriculum);
        dest.writeString(this.curriculumCode);
        dest.writeString(this.lessonCode);
        dest.writeString(this.currentWeek);
    }

    /**
     * Reads the fields back in the order writeToParcel wrote them. Swapping any two reads would
     * put values into the wrong fields without any error.
     */
    public ScheduleInfo(Parcel in) {
        this.puid = in.readString();
        this.curriculum = in.readString();
        this.curriculumCode = in.readString();
        this.lessonCode = in.readString();
        this.currentWeek = in.readString();
    }

    /**
     * The Parcelable framework uses CREATOR to rebuild instances. newArray only allocates the
     * array and leaves every slot null.
     */
    public static final Parcelable.Creator<ScheduleInfo> CREATOR = new Parcelable.Creator<ScheduleInfo>() {
        @Override
        public ScheduleInfo createFromParcel(Parcel source) {
            return new ScheduleInfo(source);
        }

        @Override
        public ScheduleInfo[] newArray(int size) {
            return new ScheduleInfo[size];
        }
    };
}
