/*
 * Holds a reply about the next video: a flag, a message, and the next video as JSON text, from
 * which a CourseVideo is built on demand. Only the three raw fields travel through the Parcel.
 * courseVideo is rebuilt from videoObject when getCourseVideo is called.
 */
package com.elnoren.mobile.player.course.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.util4.CommonUtils2;

public class NextPlayerVideo implements Parcelable {
    /**
     * 是否有下一个视频
     */
    private int nextvideo;

    /**
     * 返回提示信息
     */
    private String msg;

    /**
     * 下一个视频对象的JSON
     */
    private String videoObject;
    /**
     * Not parceled, so after a Parcel round trip it stays null until getCourseVideo parses
     * videoObject.
     */
    private CourseVideo courseVideo;

    public NextPlayerVideo() {
    }

    public NextPlayerVideo(Parcel in) {
        nextvideo = in.readInt();
        msg = in.readString();
        videoObject = in.readString();
    }

    public static final Creator<NextPlayerVideo> CREATOR = new Creator<NextPlayerVideo>() {
        @Override
        public NextPlayerVideo createFromParcel(Parcel in) {
            return new NextPlayerVideo(in);
        }

        @Override
        public NextPlayerVideo[] newArray(int size) {
            return new NextPlayerVideo[size];
        }
    };

    public int getNextvideo() {
        return nextvideo;
    }

    public void setNextvideo(int nextvideo) {
        this.nextvideo = nextvideo;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getVideoObject() {
        return videoObject;
    }

    public void setVideoObject(String videoObject) {
        this.videoObject = videoObject;
    }

    /**
     * Parses again on every call while videoObject passes CommonUtils2.isNotBlank, so a value
     * given to setCourseVideo is overwritten by the parse result. Only when videoObject fails that
     * check does the stored field come back, and it may be null.
     */
    public CourseVideo getCourseVideo() {
        // 有视频JSON时重新解析为视频对象
        if (CommonUtils2.isNotBlank(videoObject)) {
            courseVideo = CourseVideoParser.parseCourseVideo(videoObject, "");
        }
        return courseVideo;
    }

    public void setCourseVideo(CourseVideo courseVideo) {
        this.courseVideo = courseVideo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(nextvideo);
        dest.writeString(msg);
        dest.writeString(videoObject);
    }
}
