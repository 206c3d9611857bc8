/*
 * Holds one homework or task record for a course class: int ids, title, description and type
 * strings, a cover string, a dotaskurl string, a status, three long timestamps and a finish
 * standard string. Apart from getters and setters, it only implements Parcelable. All seventeen
 * fields are written in one fixed order, and the Parcel constructor reads them back in that same
 * order.
 */
package com.elnoren.mobile.fanya;

import android.os.Parcel;
import android.os.Parcelable;

public class HomeworkInfo implements Parcelable {

    /**
     * The fields are named in lowercase runs such as userid, courseid and clientexam, while their
     * accessors use camel case: getUserId, getCourseId, getClientExam.
     */
    private int id;
    private int userid;
    private String taskrefid;
    private String title;
    private int classid;
    private String coursename;
    private String coursecover; // 封面
    private int status;
    /**
     * type is a String here, unlike the int type tags of the other beans in this package.
     */
    private String type;
    private String description;
    /**
     * The three timestamps are plain longs, and nothing in this class checks that the open time
     * comes before the end time.
     */
    private long taskcreatetime;
    private long taskopentime;
    private long taskendtime;
    private String dotaskurl;
    private int clientexam;
    private int courseid;
    private String finishstandard;

    public HomeworkInfo() {
    }

    public int getClassid() {
        return classid;
    }

    public int getClientExam() {
        return clientexam;
    }

    public int getCourseId() {
        return courseid;
    }

    public String getCoursecover() {
        return coursecover;
    }

    public String getCoursename() {
        return coursename;
    }

    public String getDescription() {
        return description;
    }

    public String getDotaskurl() {
        return dotaskurl;
    }

    public String getFinishstandard() {
        return finishstandard;
    }

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public long getTaskcreatetime() {
        return taskcreatetime;
    }

    public long getTaskendtime() {
        return taskendtime;
    }

    public long getTaskopentime() {
        return taskopentime;
    }

    public String getTaskrefid() {
        return taskrefid;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public int getUserId() {
        return userid;
    }

    public void setClassid(int classid) {
        this.classid = classid;
    }

    public void setClientExam(int clientExam) {
        this.clientexam = clientExam;
    }

    public void setCourseId(int courseId) {
        this.courseid = courseId;
    }

    public void setCoursecover(String coursecover) {
        this.coursecover = coursecover;
    }

    public void setCoursename(String coursename) {
        this.coursename = coursename;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDotaskurl(String dotaskurl) {
        this.dotaskurl = dotaskurl;
    }

    public void setFinishstandard(String finishstandard) {
        this.finishstandard = finishstandard;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTaskcreatetime(long taskcreatetime) {
        this.taskcreatetime = taskcreatetime;
    }

    public void setTaskendtime(long taskendtime) {
        this.taskendtime = taskendtime;
    }

    public void setTaskopentime(long taskopentime) {
        this.taskopentime = taskopentime;
    }

    public void setTaskrefid(String taskrefid) {
        this.taskrefid = taskrefid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserId(int userId) {
        this.userid = userId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is id, userid, taskrefid, title, classid, courseid, then the rest in
        // declaration order; courseid moves up next to classid. String fields may be null, because
        // writeString and readString carry null through.
        dest.writeInt(this.id);
        dest.writeInt(this.userid);
        dest.writeString(this.taskrefid);
        dest.writeString(this.title);
        dest.writeInt(this.classid);
        dest.writeInt(this.courseid);
        dest.writeString(this.coursename);
        dest.writeString(this.coursecover);
        dest.writeInt(this.status);
        dest.writeString(this.type);
        dest.writeString(this.description);
        // These three fields use writeLong and readLong. Changing any of them to an int on one
        // side only would shift every later read.
        dest.writeLong(this.taskcreatetime);
        dest.writeLong(this.taskopentime);
        dest.writeLong(this.taskendtime);
        dest.writeString(this.dotaskurl);
        dest.writeInt(this.clientexam);
        dest.writeString(this.finishstandard);
    }

    public HomeworkInfo(Parcel in) {
        // Mirrors writeToParcel field by field, so a new field has to be added at the same
        // position in both methods.
        this.id = in.readInt();
        this.userid = in.readInt();
        this.taskrefid = in.readString();
        this.title = in.readString();
        this.classid = in.readInt();
        this.courseid = in.readInt();
        this.coursename = in.readString();
        this.coursecover = in.readString();
        this.status = in.readInt();
        this.type = in.readString();
        this.description = in.readString();
        this.taskcreatetime = in.readLong();
        this.taskopentime = in.readLong();
        this.taskendtime = in.readLong();
        this.dotaskurl = in.readString();
        this.clientexam = in.readInt();
        this.finishstandard = in.readString();
    }

    /**
     * Android finds this static CREATOR by name when it rebuilds an instance from a Parcel, for
     * example from an Intent extra.
     */
    public static final Creator<HomeworkInfo> CREATOR = new Creator<HomeworkInfo>() {
        @Override
        public HomeworkInfo createFromParcel(Parcel in) {
            return new HomeworkInfo(in);
        }

        @Override
        public HomeworkInfo[] newArray(int size) {
            return new HomeworkInfo[size];
        }
    };
}
