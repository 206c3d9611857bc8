/*
 * Bundles the settings for one stream push: a target ip and port, class and course ids, an integer
 * command and audio type, a screen name and a connect code. Instances are built empty and filled
 * through setters, duplicated with the copy constructor, and passed between components as a
 * Parcelable whose constructor and writeToParcel share one fixed field order.
 */
package com.elnoren.mobile.intelligentclassroom.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 描述：推流参数
 */
public class PushParams implements Parcelable {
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
    private String ip;
    private int port;
    private String classId;
    private String courseId;
    private int command;
    private int audioType;
    private String screenName;
    private String connectCode;

    public PushParams() {

    }

    /**
     * Field order here must match writeToParcel exactly: ip, port, classId, courseId, command,
     * audioType, screenName, connectCode. A new field must be added at the same position in both
     * methods.
     */
    public PushParams(Parcel in) {
        this.ip = in.readString();
        this.port = in.readInt();
        classId = in.readString();
        courseId = in.readString();
        command=in.readInt();
        audioType=in.readInt();
        screenName=in.readString();
        connectCode=in.readString();
    }

    /**
     * Field-by-field copy, so setters called on the copy leave the source untouched; the strings
     * are shared, which is harmless because String is immutable. A null argument throws
     * NullPointerException on the first field access.
     */
    public PushParams(PushParams pushParams){
        ip=pushParams.ip;
        port=pushParams.port;
        this.classId=pushParams.classId;
        this.courseId=pushParams.courseId;
        command=pushParams.command;
        audioType=pushParams.audioType;
        screenName=pushParams.screenName;
        connectCode=pushParams.connectCode;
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
     * Flags are ignored and every field is written unconditionally, so a null string is written as
     * null and read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ip);
        dest.writeInt(this.port);
        dest.writeString(this.classId);
        dest.writeString(this.courseId);
        dest.writeInt(command);
        dest.writeInt(audioType);
        dest.writeString(screenName);
        dest.writeString(connectCode);
    }
}
