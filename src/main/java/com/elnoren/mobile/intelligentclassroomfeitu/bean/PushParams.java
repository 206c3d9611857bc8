/*
 * Bundles the target address and port, class and course ids, a command, an audio type, a screen
 * name and a connect code into one object. The object can be copied or sent through a Parcel.
 */
package com.elnoren.mobile.intelligentclassroomfeitu.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @description 调用安卓推屏接口用的入参
 */
public class PushParams implements Parcelable {
    private String ip;
    private int port;       //端口号
    private String classId; //班级id
    private String courseId; //课程id
    private int command;     //操作类型
    private int audioType;   //音频类型
    private String screenName;   //推屏名称
    private String connectCode;

    public PushParams() {

    }

    /**
     * Copies field by field. The string fields share the same immutable String objects, so
     * changing the copy through its setters leaves the source untouched. Passing null throws
     * NullPointerException on the first field read.
     */
    public PushParams(PushParams pushParams) {
        this.ip = pushParams.ip;
        this.port = pushParams.port;
        this.classId = pushParams.classId;
        this.courseId = pushParams.courseId;
        this.command = pushParams.command;
        this.audioType = pushParams.audioType;
        this.screenName = pushParams.screenName;
        this.connectCode = pushParams.connectCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getAudioType() {
        return audioType;
    }

    public String getClassId() {
        return classId;
    }

    public int getCommand() {
        return command;
    }

    public String getConnectCode() {
        return connectCode;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setAudioType(int audioType) {
        this.audioType = audioType;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public void setCommand(int command) {
        this.command = command;
    }

    public void setConnectCode(String connectCode) {
        this.connectCode = connectCode;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Writes eight fields: ip, port, classId, courseId, command, audioType, screenName,
     * connectCode. The Parcel constructor must read them in this same order and with the same
     * types.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ip);
        dest.writeInt(this.port);
        dest.writeString(this.classId);
        dest.writeString(this.courseId);
        dest.writeInt(this.command);
        dest.writeInt(this.audioType);
        dest.writeString(this.screenName);
        dest.writeString(this.connectCode);
    }

    /**
     * Mirrors writeToParcel field by field. Adding a field means adding it at the same position in
     * both methods.
     */
    public PushParams(Parcel in) {
        this.ip = in.readString();
        this.port = in.readInt();
        this.classId = in.readString();
        this.courseId = in.readString();
        this.command = in.readInt();
        this.audioType = in.readInt();
        this.screenName = in.readString();
        this.connectCode = in.readString();
    }

    /**
     * Gives Parcel and Bundle readers a way to rebuild instances through the Parcel constructor.
     */
    public static final Creator<PushParams> CREATOR = new Creator<PushParams>() {
        @Override
        public PushParams createFromParcel(Parcel source) {
            return new PushParams(source);
        }

        @Override
        public PushParams[] newArray(int size) {
            return new PushParams[size];
        }
    };
}
