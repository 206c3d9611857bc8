/*
 * Holds one member of a class roster as plain fields with getters and setters, and moves it
 * between components as an Android Parcel. writeToParcel and the Parcel constructor list the
 * twelve fields in the same fixed order, mixing ints and strings. The CREATOR builds members
 * through that constructor, and TeacherListData relies on this CREATOR to read its typed lists.
 */
package com.elnoren.study.contacts.coursebean;

import android.os.Parcel;
import android.os.Parcelable;

/*
 * 班级成员（老师/学生/讲师）
 */

public class StudentClassMember implements Parcelable {
    private int addScore;// 是否可加分
    private String personId;
    private String userId;
    private String uid;
    private String name; // 平台昵称
    private String loginName; // 登录名
    private int role;// 角色
    private int integral; // 积分
    private int averageWork; // 作业的平均值
    private int type;
    private String img; // 头像
    private String url;

    /**
     * Leaves strings null and ints 0, for filling through setters.
     */
    public StudentClassMember() {

    }

    /**
     * The order is addScore, img, role, integral, loginName, name, uid, userId, averageWork,
     * personId, url, type. Parcel stores no field names, so reading a string where an int was
     * written misreads every value that follows.
     */
    public StudentClassMember(Parcel in) {
        addScore = in.readInt();
        img = in.readString();
        role = in.readInt();
        integral = in.readInt();
        loginName = in.readString();
        name = in.readString();
        uid = in.readString();
        userId = in.readString();
        averageWork = in.readInt();
        personId = in.readString();
        url = in.readString();
        type = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getAddScore() {
        return addScore;
    }

    public int getAverageWork() {
        return averageWork;
    }

    public String getImg() {
        return img;
    }

    public int getIntegral() {
        return integral;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getName() {
        return name;
    }

    public String getPersonId() {
        return personId;
    }

    public int getRole() {
        return role;
    }

    public int getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public String getUrl() {
        return url;
    }

    public String getUserId() {
        return userId;
    }

    public void setAddScore(int addScore) {
        this.addScore = addScore;
    }

    public void setAverageWork(int averageWork) {
        this.averageWork = averageWork;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with the Parcel constructor; a new field has to be added at the same
        // position on both sides.
        dest.writeInt(addScore);
        dest.writeString(img);
        dest.writeInt(role);
        dest.writeInt(integral);
        dest.writeString(loginName);
        dest.writeString(name);
        dest.writeString(uid);
        dest.writeString(userId);
        dest.writeInt(averageWork);
        dest.writeString(personId);
        dest.writeString(url);
        dest.writeInt(type);
    }

    /**
     * Parcel.createTypedArrayList in TeacherListData uses this to rebuild each element of its
     * lists.
     */
    public static final Creator<StudentClassMember> CREATOR = new Creator<StudentClassMember>() {
        @Override
        public StudentClassMember createFromParcel(Parcel in) {
            return new StudentClassMember(in);
        }

        @Override
        public StudentClassMember[] newArray(int size) {
            // Only allocates the array; its entries stay null.
            return new StudentClassMember[size];
        }
    };
}
