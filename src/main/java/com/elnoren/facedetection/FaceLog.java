/*
 * Records the scores, ids and per-action state of one face capture and liveness action. Only ret,
 * the two scores, a_eye, the two object ids and f_extra go into the parcel. The transient fields,
 * such as image paths, timing and the state string, stay local and come back at their initializer
 * values after unparceling. renew builds a separate copy of the scores, images and flags, and
 * reset returns an instance to its starting values for reuse.
 */
package com.elnoren.facedetection;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class FaceLog implements Parcelable {
    /**
     * ret, s_score, a_score and a_eye start at -1 and reset puts them back there, so -1 is their
     * value before any update.
     */
    private int ret = -1; // 结果
    private float s_score = -1; // 人脸分数
    private String s_objectId; // 人脸 objectid
    private float a_score = -1; // 活体动作分
    private int a_eye = -1; // 活体眼睛情况
    private String a_objectId; // 活体动作 objectid
    private String f_extra; // 额外参数
    /**
     * transient has no effect on Parcelable; these fields stay out of the parcel only because
     * writeToParcel skips them.
     */
    private transient String s_img = ""; // 人脸图片
    private transient String a_img = ""; // 活体动作图片
    private transient boolean isLive; // 是否是活体检测动作
    private transient int actionStartState; // 动作开始的状态
    private transient String path; // 当前动作图片路径
    private transient long start_time; // 动作开始时间
    private transient long end_time; // 动作结束时间
    private transient String states; // 所有状态

    public FaceLog() {
    }

    public int getA_eye() {
        return a_eye;
    }

    public String getA_img() {
        return a_img;
    }

    public String getA_objectId() {
        return a_objectId;
    }

    public float getA_score() {
        return a_score;
    }

    public int getActionStartState() {
        return actionStartState;
    }

    public long getEnd_time() {
        return end_time;
    }

    public String getF_extra() {
        return f_extra;
    }

    public String getPath() {
        return path;
    }

    public int getRet() {
        return ret;
    }

    public String getS_img() {
        return s_img;
    }

    public String getS_objectId() {
        return s_objectId;
    }

    public float getS_score() {
        return s_score;
    }

    public long getStart_time() {
        return start_time;
    }

    public String getStates() {
        return states;
    }

    public boolean isLive() {
        return isLive;
    }

    /**
     * Copies ret, both scores, a_eye, both image paths, the live flag, path and f_extra into a new
     * object. Object ids, actionStartState, start and end times and states keep their defaults, so
     * the copy can change without touching this one.
     */
    public FaceLog renew() {
        FaceLog faceLog = new FaceLog();
        faceLog.setRet(ret);
        faceLog.setS_score(s_score);
        faceLog.setS_img(s_img);
        faceLog.setA_score(a_score);
        faceLog.setA_eye(a_eye);
        faceLog.setA_img(a_img);
        faceLog.setLive(isLive);
        faceLog.setPath(path);
        faceLog.setF_extra(f_extra);
        return faceLog;
    }

    /**
     * Sets the scores back to -1, the image strings, path and f_extra to empty strings, and the
     * flag, state and times to zero. The two object ids and states keep their current values.
     */
    public void reset() {
        ret = -1;
        s_score = -1;
        a_score = -1;
        a_eye = -1;
        s_img = "";
        a_img = "";
        isLive = false;
        actionStartState = 0;
        path = "";
        start_time = 0;
        end_time = 0;
        f_extra = "";
    }

    public void setA_eye(int a_eye) {
        this.a_eye = a_eye;
    }

    public void setA_img(String a_img) {
        this.a_img = a_img;
    }

    public void setA_objectId(String a_objectId) {
        this.a_objectId = a_objectId;
    }

    public void setA_score(float a_score) {
        this.a_score = a_score;
    }

    public void setActionStartState(int actionStartState) {
        this.actionStartState = actionStartState;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public void setF_extra(String f_extra) {
        this.f_extra = f_extra;
    }

    public void setLive(boolean live) {
        isLive = live;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public void setS_img(String s_img) {
        this.s_img = s_img;
    }

    public void setS_objectId(String s_objectId) {
        this.s_objectId = s_objectId;
    }

    public void setS_score(float s_score) {
        this.s_score = s_score;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public void setStates(String states) {
        this.states = states;
    }

    @Override
    public String toString() {
        return "FaceLog{" +
                "ret=" + ret +
                ", s_score=" + s_score +
                ", s_objectId='" + s_objectId + '\'' +
                ", a_score=" + a_score +
                ", a_eye=" + a_eye +
                ", a_objectId='" + a_objectId + '\'' +
                ", f_extra='" + f_extra + '\'' +
                ", s_img='" + s_img + '\'' +
                ", a_img='" + a_img + '\'' +
                ", isLive=" + isLive +
                ", actionStartState=" + actionStartState +
                ", path='" + path + '\'' +
                ", start_time=" + start_time +
                ", end_time=" + end_time +
                ", states='" + states + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // The wire order is ret, s_score, s_objectId, a_score, a_eye, a_objectId, f_extra. The
        // Parcel constructor must read the same sequence, because any mismatch shifts every later
        // value.
        dest.writeInt(this.ret);
        dest.writeFloat(this.s_score);
        dest.writeString(this.s_objectId);
        dest.writeFloat(this.a_score);
        dest.writeInt(this.a_eye);
        dest.writeString(this.a_objectId);
        dest.writeString(this.f_extra);
    }

    /**
     * Field initializers run before these reads, so after unparceling s_img and a_img are empty
     * strings, path and states are null, and times and flags are zero.
     */
    public FaceLog(Parcel in) {
        this.ret = in.readInt();
        this.s_score = in.readFloat();
        this.s_objectId = in.readString();
        this.a_score = in.readFloat();
        this.a_eye = in.readInt();
        this.a_objectId = in.readString();
        this.f_extra = in.readString();
    }

    /**
     * CollectResult rebuilds its nested FaceLog through readParcelable, which uses this creator.
     */
    public static final Creator<FaceLog> CREATOR = new Creator<FaceLog>() {
        @Override
        public FaceLog createFromParcel(Parcel source) {
            return new FaceLog(source);
        }

        @Override
        public FaceLog[] newArray(int size) {
            return new FaceLog[size];
        }
    };
}
