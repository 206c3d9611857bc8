/*
 * Bundles a user's profile fields (names, department, picture, an int sex code, school, role,
 * several ids, an invite code and three openid strings) with a list of UnitConfigInfoPublic
 * entries, and makes the whole set Parcelable. writeToParcel writes every field in a fixed order.
 * The Parcel constructor, reached through CREATOR, reads them back in that same order. The nested
 * list travels through the typed-list calls using UnitConfigInfoPublic.CREATOR, so that class must
 * itself be Parcelable. Getters and setters only store and return values, with no checks.
 */
package com.elnoren.study.account.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AccountPublic implements Parcelable {
    private String name;
    private String nick;
    private String dept;
    private String pic;
    private int sex;
    private String schoolname;
    private String roleid;
    private String dxfid;
    private String fid;
    private String invitecode;
    private String puid;
    private String uid;
    private String uname;

    private String openid4fid;
    private String openid4dxfid;
    private String openid4;
    /**
     * Unlike the string fields, this list is carried with writeTypedList and createTypedArrayList.
     * A null list is written as a -1 length and comes back as null. A non-null one comes back as a
     * new ArrayList of newly created elements.
     */
    private List<UnitConfigInfoPublic> unitConfigInfos;

    /**
     * Leaves every string and the list null and sex 0 until setters run; those defaults are what
     * gets parceled if nothing is set.
     */
    public AccountPublic(){}

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDept() {
        return dept;
    }

    public String getDxfid() {
        return dxfid;
    }

    public String getFid() {
        return fid;
    }

    public String getInvitecode() {
        return invitecode;
    }

    public String getName() {
        return name;
    }

    public String getNick() {
        return nick;
    }

    public String getOpenid4() {
        return openid4;
    }

    public String getOpenid4dxfid() {
        return openid4dxfid;
    }

    public String getOpenid4fid() {
        return openid4fid;
    }

    public String getPic() {
        return pic;
    }

    public String getPuid() {
        return puid;
    }

    public String getRoleid() {
        return roleid;
    }

    public String getSchoolname() {
        return schoolname;
    }

    public int getSex() {
        return sex;
    }

    public String getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }

    /**
     * Returns the held list itself, not a copy.
     */
    public List<UnitConfigInfoPublic> getUnitConfigInfos() {
        return unitConfigInfos;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public void setDxfid(String dxfid) {
        this.dxfid = dxfid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setInvitecode(String invitecode) {
        this.invitecode = invitecode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setOpenid4(String openid4) {
        this.openid4 = openid4;
    }

    public void setOpenid4dxfid(String openid4dxfid) {
        this.openid4dxfid = openid4dxfid;
    }

    public void setOpenid4fid(String openid4fid) {
        this.openid4fid = openid4fid;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public void setSchoolname(String schoolname) {
        this.schoolname = schoolname;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public void setUnitConfigInfos(List<UnitConfigInfoPublic> unitConfigInfos) {
        this.unitConfigInfos = unitConfigInfos;
    }

    /**
     * Android uses createFromParcel to rebuild an instance on the receiving side. newArray only
     * allocates an empty array of the given size.
     */
    public static final Creator<AccountPublic> CREATOR = new Creator<AccountPublic>() {
        @Override
        public AccountPublic createFromParcel(Parcel in) {
            return new AccountPublic(in);
        }

        @Override
        public AccountPublic[] newArray(int size) {
            return new AccountPublic[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write here has a matching read at the same position in the Parcel constructor.
        // Adding a field to only one side would shift every later read onto the wrong value.
        dest.writeString(name);
        dest.writeString(nick);
        dest.writeString(dept);
        dest.writeString(pic);
        dest.writeInt(sex);
        dest.writeString(schoolname);
        dest.writeString(roleid);
        dest.writeString(dxfid);
        dest.writeString(fid);
        dest.writeString(invitecode);
        dest.writeString(puid);
        dest.writeString(uid);
        dest.writeString(uname);
        // The list sits between uname and the three openid strings, so the reader must call
        // createTypedArrayList at exactly this point before reading them.
        dest.writeTypedList(unitConfigInfos);
        dest.writeString(openid4fid);
        dest.writeString(openid4dxfid);
        dest.writeString(openid4);
    }

    /**
     * Mirrors writeToParcel step for step. A new field must go in at the same position on both
     * sides.
     */
    public AccountPublic(Parcel in) {
        name = in.readString();
        nick = in.readString();
        dept = in.readString();
        pic = in.readString();
        sex = in.readInt();
        schoolname = in.readString();
        roleid = in.readString();
        dxfid = in.readString();
        fid = in.readString();
        invitecode = in.readString();
        puid = in.readString();
        uid = in.readString();
        uname = in.readString();
        // UnitConfigInfoPublic.CREATOR rebuilds each element. The list is new on this side, not
        // the sender's instance.
        unitConfigInfos = in.createTypedArrayList(UnitConfigInfoPublic.CREATOR);
        openid4fid = in.readString();
        openid4dxfid = in.readString();
        openid4 = in.readString();
    }
}
