/*
 * Bundles an app id, an int fid and four nested settings objects (ChatAuth, ContactsAuth,
 * CourseAuth and GroupAuth), and moves them through an Android Parcel. writeToParcel writes appid,
 * the three nested objects, fid and then groupAuth. The Parcel constructor reads the same
 * sequence, each nested object with its own class's loader. All fields share one stream, so
 * changing the order on either side shifts every later read.
 */
package com.elnoren.study.contacts.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class ServicePickConfig implements Parcelable {
    private String appid;
    private ChatAuth chatAuth;
    private ContactsAuth contactsAuth;
    private CourseAuth courseAuth;
    private int fid;
    private GroupAuth groupAuth;


    public ServicePickConfig(Parcel in) {
        this.appid = in.readString();
        this.chatAuth = in.readParcelable(ChatAuth.class.getClassLoader());
        this.contactsAuth = in.readParcelable(ContactsAuth.class.getClassLoader());
        this.courseAuth = in.readParcelable(CourseAuth.class.getClassLoader());
        this.fid = in.readInt();
        // GroupAuth is read last, after fid, to mirror writeToParcel; the fields inside it are
        // laid out by GroupAuth.writeToParcel.
        this.groupAuth = in.readParcelable(GroupAuth.class.getClassLoader());
    }

    public String getAppid() {
        return appid;
    }

    public ChatAuth getChatAuth() {
        return chatAuth;
    }

    public ContactsAuth getContactsAuth() {
        return contactsAuth;
    }

    public CourseAuth getCourseAuth() {
        return courseAuth;
    }

    public int getFid() {
        return fid;
    }

    public GroupAuth getGroupAuth() {
        return groupAuth;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setChatAuth(ChatAuth chatAuth) {
        this.chatAuth = chatAuth;
    }

    public void setContactsAuth(ContactsAuth contactsAuth) {
        this.contactsAuth = contactsAuth;
    }

    public void setCourseAuth(CourseAuth courseAuth) {
        this.courseAuth = courseAuth;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public void setGroupAuth(GroupAuth groupAuth) {
        this.groupAuth = groupAuth;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(this.appid);
        dest.writeParcelable(this.chatAuth, flags);
        dest.writeParcelable(this.contactsAuth, flags);
        dest.writeParcelable(this.courseAuth, flags);
        dest.writeInt(this.fid);
        dest.writeParcelable(this.groupAuth, flags);
    }

    public static final Parcelable.Creator<ServicePickConfig> CREATOR = new Parcelable.Creator<ServicePickConfig>() {
        @Override
        public ServicePickConfig createFromParcel(Parcel source) {
            return new ServicePickConfig(source);
        }

        @Override
        public ServicePickConfig[] newArray(int size) {
            return new ServicePickConfig[size];
        }
    };
}
