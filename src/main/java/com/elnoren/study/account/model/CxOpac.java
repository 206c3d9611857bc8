/*
 * Stores an account record and makes it Parcelable. It holds display names, an int user id and
 * school id, head picture URLs, login and bind URLs with prompt texts, contact fields, an int
 * result and a nested UnableEditInfo. writeToParcel writes the scalar fields in a fixed order and
 * the nested object last. The Parcel constructor used by CREATOR reads them in that same order,
 * rebuilding the nested object with UnableEditInfo's class loader. Getters and setters store and
 * return values without checks.
 */
package com.elnoren.study.account.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CxOpac implements Parcelable{
    private String tipuname;
    private String loginUrl;
    private String showName;
    private int loginId;
    private String tiptitle;
    private String uname;
    private String boundUrl;
    private String minheadpic;
    private String tippwd;
    private String headpic;
    private int userid;
    private int schoolId;
    private String department;
    private String displayname;
    /**
     * result here is an int, not a boolean as in CxFanya, and is parceled with writeInt.
     */
    private int result;
    private String uid;
    private String email;

    private String schoolName;
    private String phone;

    /**信息完善信息*/
    private UnableEditInfo unableEditInfo;

    /**
     * Strings and the nested object stay null and ints stay 0 until setters run. Those defaults
     * are what gets parceled if nothing is set.
     */
    public CxOpac(){}

    @Override
    public int describeContents() {
        return 0;
    }

    public String getBoundUrl() {
        return boundUrl;
    }

    public String getDepartment() {
        return department;
    }

    public String getDisplayname() {
        return displayname;
    }

    public String getEmail() {
        return email;
    }

    public String getHeadpic() {
        return headpic;
    }

    public int getLoginId() {
        return loginId;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public String getMinheadpic() {
        return minheadpic;
    }

    public String getPhone() {
        return phone;
    }

    public int getResult() {
        return result;
    }

    public int getSchoolId() {
        return schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getShowName() {
        return showName;
    }

    public String getTippwd() {
        return tippwd;
    }

    public String getTiptitle() {
        return tiptitle;
    }

    public String getTipuname() {
        return tipuname;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Returns the nested object itself, so changes made through this reference show up in this
     * record and in the next writeToParcel.
     */
    public UnableEditInfo getUnableEditInfo() {
        return unableEditInfo;
    }

    public String getUname() {
        return uname;
    }

    public int getUserid() {
        return userid;
    }

    public void setBoundUrl(String boundUrl) {
        this.boundUrl = boundUrl;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setDisplayname(String displayname) {
        this.displayname = displayname;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setHeadpic(String headpic) {
        this.headpic = headpic;
    }

    public void setLoginId(int loginId) {
        this.loginId = loginId;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public void setMinheadpic(String minheadpic) {
        this.minheadpic = minheadpic;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setSchoolId(int schoolId) {
        this.schoolId = schoolId;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public void setTippwd(String tippwd) {
        this.tippwd = tippwd;
    }

    public void setTiptitle(String tiptitle) {
        this.tiptitle = tiptitle;
    }

    public void setTipuname(String tipuname) {
        this.tipuname = tipuname;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUnableEditInfo(UnableEditInfo unableEditInfo) {
        this.unableEditInfo = unableEditInfo;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    /**
     * createFromParcel delegates to the Parcel constructor. newArray only allocates an empty
     * array.
     */
    public static final Creator<CxOpac> CREATOR = new Creator<CxOpac>() {
        @Override
        public CxOpac createFromParcel(Parcel in) {
            return new CxOpac(in);
        }

        @Override
        public CxOpac[] newArray(int size) {
            return new CxOpac[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The sequence starts with showName, loginId and uname, and ends with email and then
        // unableEditInfo. It does not follow declaration order, so any edit must keep the
        // constructor in step.
        dest.writeString(showName);
        dest.writeInt(loginId);
        dest.writeString(uname);
        dest.writeString(minheadpic);
        dest.writeString(tippwd);
        dest.writeString(headpic);
        dest.writeInt(userid);
        dest.writeInt(result);
        dest.writeString(uid);
        dest.writeString(tiptitle);
        dest.writeString(phone);
        dest.writeString(loginUrl);
        dest.writeString(displayname);
        dest.writeInt(schoolId);
        dest.writeString(boundUrl);
        dest.writeString(department);
        dest.writeString(schoolName);
        dest.writeString(tipuname);
        dest.writeString(email);
        // writeParcelable stores the object's class name and then its own fields, so
        // UnableEditInfo must be Parcelable. A null value is written as a null marker.
        dest.writeParcelable(unableEditInfo, flags);
    }

    /**
     * Mirrors writeToParcel with one read per write. For instance, the fourth write is minheadpic
     * and the sixth is headpic; reading those two positions swapped would exchange the two
     * strings.
     */
    public CxOpac(Parcel in) {
        showName = in.readString();
        loginId = in.readInt();
        uname = in.readString();
        minheadpic = in.readString();
        tippwd = in.readString();
        headpic = in.readString();
        userid = in.readInt();
        result = in.readInt();
        uid = in.readString();
        tiptitle = in.readString();
        phone = in.readString();
        loginUrl = in.readString();
        displayname = in.readString();
        schoolId = in.readInt();
        boundUrl = in.readString();
        department = in.readString();
        schoolName = in.readString();
        tipuname = in.readString();
        email = in.readString();
        // The class loader lets readParcelable find UnableEditInfo's CREATOR from the class name
        // stored by writeParcelable. A null written there reads back as null.
        unableEditInfo=in.readParcelable(UnableEditInfo.class.getClassLoader());
    }
}
