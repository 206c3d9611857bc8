/*
 * Serializable bean of 29 independent values: int and String identifiers, names, contact and
 * school fields, link and tip strings, five openid slots, int codes and one long time, each
 * reached only through its own getter and setter. Nothing is computed, validated or cross-checked;
 * a caller fills fields one by one and reads them back unchanged. boundUrl, loginUrl, loginId and
 * the three tip strings repeat CxOpac's fields with the same names and types, though neither class
 * extends the other.
 */
package com.elnoren.mobile.user;

import java.io.Serializable;

public class CxFanya implements Serializable{

    /**
     * No serialVersionUID is declared, so Java derives one from the class structure; adding,
     * removing or retyping any of these fields changes it and stops earlier serialized instances
     * from being read back.
     */
    private int             cxid;
    /**
     * Primitive fields cannot hold null, so a value never set reads as 0, false or 0L and cannot
     * be told apart from a real zero.
     */
    private int             dxfid;
    private boolean         result;
    private String          nickname;
    /**
     * roleid is held as a String, unlike the int identifiers around it, so it keeps exactly the
     * text the setter received, leading zeros included.
     */
    private String          roleid;
    /**
     * time is the only long field, so it can carry values beyond the int range used by the other
     * numbers.
     */
    private long            time;
    private String          uname;
    private String          realname;
    private String          tipuname;
    private String          tippwd;
    private String          tiptitle;
    private String          boundUrl;
    private String          loginUrl;
    private int             loginId;
    /**
     * The five openid slots are unrelated fields; nothing orders them or requires earlier ones to
     * be filled first.
     */
    private String          openid1;
    private String          openid2;
    private String          openid3;
    private String          openid4;
    private String          openid5;
    private String          phone;
    private String          email;
    private int             schoolid;
    private int             uid;
    private String          schoolname;
    private int             sex;
    private int             industry;
    private int             status;
    private int             isCertify;
    private int             copyRight;

    public String getBoundUrl() {
        return boundUrl;
    }

    public int getCopyRight() {
        return copyRight;
    }

    public int getCxid() {
        return cxid;
    }

    public int getDxfid() {
        return dxfid;
    }

    public String getEmail() {
        return email;
    }

    public int getIndustry() {
        return industry;
    }

    public int getIsCertify() {
        return isCertify;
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

    public int getSchoolid() {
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

    public long getTime() {
        return time;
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

    public int getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }

    /**
     * Named isResult rather than getResult, the JavaBeans form for a boolean, so bean
     * introspection reports a property called result.
     */
    public boolean isResult() {
        return result;
    }

    /**
     * Setters store the argument directly; String setters accept null, and a repeated call simply
     * replaces the earlier value.
     */
    public void setBoundUrl(String boundUrl) {
        this.boundUrl = boundUrl;
    }

    public void setCopyRight(int copyRight) {
        this.copyRight = copyRight;
    }

    public void setCxid(int cxid) {
        this.cxid = cxid;
    }

    public void setDxfid(int dxfid) {
        this.dxfid = dxfid;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setIndustry(int industry) {
        this.industry = industry;
    }

    public void setIsCertify(int isCertify) {
        this.isCertify = isCertify;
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

    public void setSchoolid(int schoolid) {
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

    public void setTime(long time) {
        this.time = time;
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

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }
}
