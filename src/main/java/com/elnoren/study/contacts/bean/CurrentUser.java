/*
 * Wraps a single sex value, set at construction and changeable through either the public field or
 * the setter.
 */
package com.elnoren.study.contacts.bean;

import java.io.Serializable;

/**
 * 当前用户信息
 */
public class CurrentUser implements Serializable {
    public int sex;

    public CurrentUser(int sex) {
        this.sex = sex;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }
}
