/*
 * Groups contact persons into three lists (same department, owners, other units) and can tag each
 * person with a category number that matches its list. getAllUserList joins the lists in a fixed
 * order. The two updateCata overloads write the category into the ContactPersonInfo objects
 * themselves, so anyone holding the same lists sees the change. Any of the lists may be null, and
 * each method skips a null list.
 */
package com.elnoren.study.contacts.bean;

import android.text.TextUtils;

import com.elnoren.study.contacts.ContactPersonInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 用于返回各种分类用户列表的实体类
 */
public class CataPersons implements Serializable {
    /**
     * 同部门（同院系）用户列表
     */
    private List<ContactPersonInfo> innerUsers;
    /**
     * 所有者用户列表
     */
    private List<ContactPersonInfo> ownerUsers;
    /**
     * 其他单位用户列表
     */
    private List<ContactPersonInfo> otherUsers;

    /**
     * 获取所有的用户列表
     */
    public List<ContactPersonInfo> getAllUserList() {
        // A new list is built on each call: inner users first, then owners, then others.
        // Duplicates are kept, so a person in two lists appears twice. If all three lists are null
        // the result is empty rather than null.
        List<ContactPersonInfo> allPersonList = new ArrayList<>();
        if (innerUsers != null)
            allPersonList.addAll(innerUsers);
        if (ownerUsers != null)
            allPersonList.addAll(ownerUsers);
        if (otherUsers != null)
            allPersonList.addAll(otherUsers);

        return allPersonList;
    }

    public List<ContactPersonInfo> getInnerUsers() {
        return innerUsers;
    }

    public List<ContactPersonInfo> getOtherUsers() {
        return otherUsers;
    }

    public List<ContactPersonInfo> getOwnerUsers() {
        return ownerUsers;
    }

    public void setInnerUsers(List<ContactPersonInfo> innerUsers) {
        this.innerUsers = innerUsers;
    }

    public void setOtherUsers(List<ContactPersonInfo> otherUsers) {
        this.otherUsers = otherUsers;
    }

    public void setOwnerUsers(List<ContactPersonInfo> ownerUsers) {
        this.ownerUsers = ownerUsers;
    }

    /**
     * Tags inner users 1, owners 2 and others 4 whatever the organization is. The fid overload
     * differs only in how it tags inner users.
     */
    public void updateCata() {
        if (innerUsers != null) {
            for (ContactPersonInfo userInfo : innerUsers) {
                userInfo.setCata(1);
            }
        }
        if (ownerUsers != null) {
            for (ContactPersonInfo userInfo : ownerUsers) {
                userInfo.setCata(2);
            }

        }
        if (otherUsers != null) {
            for (ContactPersonInfo userInfo : otherUsers) {
                userInfo.setCata(4);
            }
        }
    }

    public void updateCata(String fid) {
        //院系内部人员的cata为1，如果是根组织的话，为2
        if (innerUsers != null) {
            for (ContactPersonInfo userInfo : innerUsers) {
                // TextUtils.equals accepts null. An fid of "-1" gives inner users 2, the same as
                // owners. Any other value, including null, gives 1.
                if (TextUtils.equals("-1", fid)) {
                    userInfo.setCata(2);
                } else {
                    userInfo.setCata(1);
                }
            }
        }
        //所有者人员为2
        if (ownerUsers != null) {
            for (ContactPersonInfo userInfo : ownerUsers) {
                userInfo.setCata(2);
            }

        }
        //其他人员为4
        if (otherUsers != null) {
            for (ContactPersonInfo userInfo : otherUsers) {
                userInfo.setCata(4);
            }
        }
    }

}
