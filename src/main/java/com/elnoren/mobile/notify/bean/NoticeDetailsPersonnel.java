/*
 * Groups three personnel lists for a notice: datas and tocc of NoticePersonnelInfo, and users of
 * ContactPersonInfo. It is Serializable, not Parcelable.
 */
package com.elnoren.mobile.notify.bean;

import com.elnoren.study.contacts.ContactPersonInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class NoticeDetailsPersonnel implements Serializable {

    private ArrayList<NoticePersonnelInfo> datas;
    private ArrayList<NoticePersonnelInfo> tocc;
    /**
     * Java serialization writes these lists together with their elements, so it succeeds only
     * while both element types are serializable. The getters return the stored lists themselves,
     * not copies.
     */
    private ArrayList<ContactPersonInfo> users;

    public ArrayList<NoticePersonnelInfo> getDatas() {
        return datas;
    }

    public ArrayList<NoticePersonnelInfo> getTocc() {
        return tocc;
    }

    public ArrayList<ContactPersonInfo> getUsers() {
        return users;
    }

    public void setDatas(ArrayList<NoticePersonnelInfo> datas) {
        this.datas = datas;
    }

    public void setTocc(ArrayList<NoticePersonnelInfo> tocc) {
        this.tocc = tocc;
    }

    public void setUsers(ArrayList<ContactPersonInfo> users) {
        this.users = users;
    }

}
