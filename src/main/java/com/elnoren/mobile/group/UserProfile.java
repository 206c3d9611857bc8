/*
 * Holds one user's profile as a Serializable bean with no logic. Getters return fields exactly as
 * stored, and the setters that exist only copy the value in. Several fields, among them role,
 * rights, status, expireTime and the count fields, have a getter but no setter, so no method of
 * this class writes them after construction. No serialVersionUID is declared, so Java derives one
 * from the class shape, and adding or changing fields can make earlier serialized forms
 * unreadable.
 */
package com.elnoren.mobile.group;

import java.io.Serializable;
import java.util.List;

/**
 * The public profile of a user.
 */
public class UserProfile implements Serializable {

    private String certification;
    private String dept;
    /**
     * Serializing a profile with a non-null deptDesc needs the list and each DeptDesc in it to be
     * serializable too. Otherwise writing the object throws NotSerializableException.
     */
    private List<DeptDesc> deptDesc;
    private String email;
    /**
     * Has no setter, so it stays at the default of 0 unless something outside these methods fills
     * it. The unit is not fixed here.
     */
    private long expireTime;
    private String fid;
    private String fullpinyin;
    /**
     * Each hidden flag is stored as a separate int, and this class never applies them. getEmail,
     * getPhone and the others return their value whether or not the matching flag is set.
     */
    private int hiddenDept;
    private int hiddenEmail;
    private int hiddenName;
    private int hiddenPhone;
    private int hiddenSchoolName;
    private String inviteCode;
    private String inviteCodeUrl;
    private int isShield;
    /**
     * Count fields start at 0 in a new instance. None has a setter, and nothing here keeps them
     * consistent with each other.
     */
    private int myFriendCount;
    private int myReplyCount;
    private int mySpecialCount;
    private int mySpecialsSubCount;
    private int myStarCount;
    private String name;
    private String nick;
    private int openedNoteCount;
    private String phone;
    private String pic;
    private String puid;
    private int replyCount;
    private int rights;
    private int role;
    private String schoolname;
    private int sex;
    private int showQrcode;
    /**
     * Field names with underscores are kept as they are. The accessors follow them as getSign_ban
     * and getSign_rname.
     */
    private int sign_ban;
    private String sign_rname;
    /**
     * Because this is a boolean, its getter is isSmartService rather than getSmartService. It
     * defaults to false.
     */
    private boolean smartService;
    private int status;
    private int topicCount;
    private String uid;

    public String getCertification() {
        return certification;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public List<DeptDesc> getDeptDesc() {
        return deptDesc;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getFullpinyin() {
        return fullpinyin;
    }

    public int getHiddenDept() {
        return hiddenDept;
    }

    public int getHiddenEmail() {
        return hiddenEmail;
    }

    public int getHiddenName() {
        return hiddenName;
    }

    public int getHiddenPhone() {
        return hiddenPhone;
    }

    public int getHiddenSchoolName() {
        return hiddenSchoolName;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public String getInviteCodeUrl() {
        return inviteCodeUrl;
    }

    public void setInviteCodeUrl(String inviteCodeUrl) {
        this.inviteCodeUrl = inviteCodeUrl;
    }

    public int getIsShield() {
        return isShield;
    }

    public void setIsShield(int isShield) {
        this.isShield = isShield;
    }

    public int getMyFriendCount() {
        return myFriendCount;
    }

    public int getMyReplyCount() {
        return myReplyCount;
    }

    public int getMySpecialCount() {
        return mySpecialCount;
    }

    public int getMySpecialsSubCount() {
        return mySpecialsSubCount;
    }

    public int getMyStarCount() {
        return myStarCount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public int getOpenedNoteCount() {
        return openedNoteCount;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public int getRights() {
        return rights;
    }

    public int getRole() {
        return role;
    }

    public String getSchoolname() {
        return schoolname;
    }

    public void setSchoolname(String schoolname) {
        this.schoolname = schoolname;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getShowQrcode() {
        return showQrcode;
    }

    public int getSign_ban() {
        return sign_ban;
    }

    public void setSign_ban(int sign_ban) {
        this.sign_ban = sign_ban;
    }

    public String getSign_rname() {
        return sign_rname;
    }

    public boolean isSmartService() {
        return smartService;
    }

    public int getStatus() {
        return status;
    }

    public int getTopicCount() {
        return topicCount;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

}
