/*
 * Serializable holder for two int settings, eas and eat, each reachable only through its own
 * getter and setter.
 */
package com.elnoren.mobile.chat.bean;

import java.io.Serializable;

public class SettingPermissionSuBean implements Serializable {


    private int eas;
    private int eat;


    public int getEas() {
        return eas;
    }

    public int getEat() {
        return eat;
    }

    public void setEas(int eas) {
        this.eas = eas;
    }

    public void setEat(int eat) {
        this.eat = eat;
    }


}
