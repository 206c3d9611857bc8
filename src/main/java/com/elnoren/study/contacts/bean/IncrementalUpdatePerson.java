/*
 * Carries one incremental change to a person record: the numeric fid, deptid and rootDeptid, the
 * strings uid, puid, uids, type and ppath, and a ContactPersonInfo in user. It only stores and
 * returns these values. It is Serializable, so Java serialization writes every field, and a
 * non-null user whose class is not Serializable makes that fail.
 */
package com.elnoren.study.contacts.bean;

import com.elnoren.study.contacts.ContactPersonInfo;

import java.io.Serializable;

public class IncrementalUpdatePerson implements Serializable {
    private int fid;
    private String uid;
    private String puid;
    private String type;
    private String ppath;
    private int deptid;
    private int rootDeptid;
    private String uids;
    private ContactPersonInfo user;

    public int getDeptid() {
        return deptid;
    }

    public int getFid() {
        return fid;
    }

    public String getPpath() {
        return ppath;
    }

    public String getPuid() {
        return puid;
    }

    public int getRootDeptid() {
        return rootDeptid;
    }

    public String getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public String getUids() {
        return uids;
    }

    public ContactPersonInfo getUser() {
        return user;
    }

    public void setDeptid(int deptid) {
        this.deptid = deptid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    /**
     * The parameter name differs from the field, but this sets ppath.
     */
    public void setPpath(String pPpath) {
        this.ppath = pPpath;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setRootDeptid(int rootDeptid) {
        this.rootDeptid = rootDeptid;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUids(String uids) {
        this.uids = uids;
    }

    public void setUser(ContactPersonInfo user) {
        this.user = user;
    }
}
