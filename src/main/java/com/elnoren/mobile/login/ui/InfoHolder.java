/*
 * Wraps one public, mutable String that is set through the constructor.
 */
package com.elnoren.mobile.login.ui;

public class InfoHolder{
    public String info;

    public InfoHolder(String info) {
        this.info = info;
    }
}
