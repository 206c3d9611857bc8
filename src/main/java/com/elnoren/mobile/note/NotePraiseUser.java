/*
 * Contact subtype whose getters for name, picture, uid, puid and school are served from this
 * class's own fields. Ids are stored as ints and returned as strings. Equality and hash extend the
 * parent's with the user id and puid. Parcel support writes only this class's five fields.
 */
package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.study.contacts.ContactPersonInfo;

public class NotePraiseUser extends ContactPersonInfo {

    private int createrUserId;
    private String createUserName;
    private String uphoto;
    private String schoolName;
    private int createrPuid;

    // 用户id
    public String getUid() {
        // String concatenation converts the int, so an unset id gives "0".
        return createrUserId + "";
    }

    /**
     * Combines the parent hash with puid only. Objects that are equal also share puid and parent
     * state, so this stays consistent with equals.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + createrPuid;
        return result;
    }

    public String getName() {
        return createUserName;
    }

    /**
     * When the parent's picture is empty, uphoto is copied into the parent and returned. Later
     * calls return that stored value even if uphoto changes afterwards.
     */
    public String getPic() {
        if (TextUtils.isEmpty(super.getPic())) {
            super.setPic(uphoto);
        }
        return super.getPic();
    }

    public String getShowName() {
        return createUserName;
    }

    public String getSchoolname() {
        return schoolName;
    }

    public String getPuid() {
        return createrPuid + "";
    }

    public NotePraiseUser() {


    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Users match when the parent fields match and both the user id and the puid match.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        NotePraiseUser that = (NotePraiseUser) o;

        if (createrUserId != that.createrUserId) return false;
        return createrPuid == that.createrPuid;

    }

    public String getCreateUserName() {
        return createUserName;
    }

    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }

    public int getCreaterUserId() {
        return createrUserId;
    }

    public void setCreaterUserId(int createerUserId) {
        this.createrUserId = createerUserId;
    }

    public String getUphoto() {
        return uphoto;
    }

    public void setUphoto(String uphoto) {
        this.uphoto = uphoto;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public int getCreaterPuid() {
        return createrPuid;
    }

    public void setCreaterPuid(int createrPuid) {
        this.createrPuid = createrPuid;
    }

    /**
     * Parent fields are not written. The order is int, string, string, string, int, and it must
     * match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.createrUserId);
        dest.writeString(this.createUserName);
        dest.writeString(this.uphoto);
        dest.writeString(this.schoolName);
        dest.writeInt(this.createrPuid);
    }

    /**
     * Reads in the same order as writeToParcel. The parent's state comes only from its no-argument
     * constructor.
     */
    public NotePraiseUser(Parcel in) {
        this.createrUserId = in.readInt();
        this.createUserName = in.readString();
        this.uphoto = in.readString();
        this.schoolName = in.readString();
        this.createrPuid = in.readInt();
    }

    public static final Parcelable.Creator<NotePraiseUser> CREATOR = new Parcelable.Creator<NotePraiseUser>() {
        @Override
        public NotePraiseUser createFromParcel(Parcel source) {
            return new NotePraiseUser(source);
        }

        @Override
        public NotePraiseUser[] newArray(int size) {
            return new NotePraiseUser[size];
        }
    };
}
