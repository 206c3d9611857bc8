/*
 * Stores an account record and makes it Parcelable. It carries login data (ids and login and bind
 * URLs with prompt texts), profile data (names, school, an int sex code, email and phone), five
 * openid strings, and a boolean result with an int status. Getters and setters do no checks.
 * writeToParcel serializes every field in an order unrelated to declaration order, and the Parcel
 * constructor behind CREATOR must consume them in that identical order. The boolean is carried as
 * a single byte.
 */
package com.elnoren.study.account.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CxFanya implements Parcelable{
    private String roleid;
    private String openid5;
    private String uname;
    private String openid1;
    private String openid2;
    private String openid3;
    private String openid4;
    private int loginId;
    private String nickname;

    private String schoolname;
    private String uid;
    private String schoolid;
    private String realname;
    private String dxfid;
    private String loginUrl;
    private String tippwd;
    private int sex;
    private String email;

    private String phone;

    /**
     * result is a boolean here, while CxOpac has a field of the same name as an int, so the two
     * classes parcel it differently.
     */
    private boolean result;
    private int status;
    private String tiptitle;
    private String boundUrl;
    private String tipuname;

    private int cxid;

    /**
     * Strings stay null, numbers 0 and result false until the setters run. Those defaults are what
     * gets parceled if nothing is set.
     */
    public CxFanya(){}

    @Override
    public int describeContents() {
        return 0;
    }

    public String getBoundUrl() {
        return boundUrl;
    }

    public int getCxid() {
        return cxid;
    }

    public String getDxfid() {
        return dxfid;
    }

    public String getEmail() {
        return email;
    }

    public int getLoginId() {
        return loginId;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public String getOpenid1() {
        return openid1;
    }

    public String getOpenid2() {
        return openid2;
    }

    public String getOpenid3() {
        return openid3;
    }

    public String getOpenid4() {
        return openid4;
    }

    public String getOpenid5() {
        return openid5;
    }

    public String getPhone() {
        return phone;
    }

    public String getRealname() {
        return realname;
    }

    public String getRoleid() {
        return roleid;
    }

    public String getSchoolid() {
        return schoolid;
    }

    public String getSchoolname() {
        return schoolname;
    }

    public int getSex() {
        return sex;
    }

    public int getStatus() {
        return status;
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

    public String getUname() {
        return uname;
    }

    public boolean isResult() {
        return result;
    }

    public void setBoundUrl(String boundUrl) {
        this.boundUrl = boundUrl;
    }

    public void setCxid(int cxid) {
        this.cxid = cxid;
    }

    public void setDxfid(String dxfid) {
        this.dxfid = dxfid;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLoginId(int loginId) {
        this.loginId = loginId;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setOpenid1(String openid1) {
        this.openid1 = openid1;
    }

    public void setOpenid2(String openid2) {
        this.openid2 = openid2;
    }

    public void setOpenid3(String openid3) {
        this.openid3 = openid3;
    }

    public void setOpenid4(String openid4) {
        this.openid4 = openid4;
    }

    public void setOpenid5(String openid5) {
        this.openid5 = openid5;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public void setSchoolid(String schoolid) {
        this.schoolid = schoolid;
    }

    public void setSchoolname(String schoolname) {
        this.schoolname = schoolname;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setStatus(int status) {
        this.status = status;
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

    public void setUname(String uname) {
        this.uname = uname;
    }

    /**
     * Android calls createFromParcel to rebuild an instance. newArray only allocates an empty
     * array of the requested size.
     */
    public static final Creator<CxFanya> CREATOR = new Creator<CxFanya>() {
        @Override
        public CxFanya createFromParcel(Parcel in) {
            return new CxFanya(in);
        }

        @Override
        public CxFanya[] newArray(int size) {
            return new CxFanya[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write sequence opens with loginId, openid5, roleid and result. Note that openid2 is
        // written before openid1, and openid4 before openid3.
        dest.writeInt(loginId);
        dest.writeString(openid5);
        dest.writeString(roleid);
        // Encodes result as 1 for true and 0 for false. The constructor treats any non-zero byte
        // as true.
        dest.writeByte((byte) (result ? 1 : 0));
        dest.writeString(uid);
        dest.writeString(dxfid);
        dest.writeString(loginUrl);
        dest.writeString(nickname);
        dest.writeString(openid2);
        dest.writeString(openid1);
        dest.writeString(openid4);
        dest.writeString(openid3);
        dest.writeString(email);
        dest.writeString(uname);
        dest.writeInt(sex);
        dest.writeString(tippwd);
        dest.writeString(schoolname);
        dest.writeString(realname);
        dest.writeString(tiptitle);
        dest.writeString(phone);
        dest.writeString(schoolid);
        dest.writeString(boundUrl);
        dest.writeString(tipuname);
        // cxid and status are the last two ints, in that order.
        dest.writeInt(cxid);
        dest.writeInt(status);
    }
    /**
     * Reads in exactly writeToParcel's sequence. For example, the ninth read is openid2 because
     * the ninth write is openid2. If only one side were reordered to put openid1 first, each of
     * the two fields would receive the other's value.
     */
    public CxFanya(Parcel in) {
        loginId = in.readInt();
        openid5 = in.readString();
        roleid = in.readString();
        // Compares the stored byte with 0 to restore the boolean: 1 gives true and 0 gives false.
        result = in.readByte() != 0;
        uid = in.readString();
        dxfid = in.readString();
        loginUrl = in.readString();
        nickname = in.readString();
        openid2 = in.readString();
        openid1 = in.readString();
        openid4 = in.readString();
        openid3 = in.readString();
        email = in.readString();
        uname = in.readString();
        sex = in.readInt();
        tippwd = in.readString();
        schoolname = in.readString();
        realname = in.readString();
        tiptitle = in.readString();
        phone = in.readString();
        schoolid = in.readString();
        boundUrl = in.readString();
        tipuname = in.readString();
        // The two trailing ints must stay last and in this order to match the writer.
        cxid = in.readInt();
        status = in.readInt();
    }
}
