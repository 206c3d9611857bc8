/*
 * Holds the user name and password for a password login; the BookSyncTask reply carries one inside
 * its TData.
 */
package com.elnoren.mobile.login;

/**
 * 密码自动登陆需要的账户信息
 */

public class LoginCredentials {

    public String userName;
    public String password;

    public String getPassword() {
        return password;
    }

    public String getUserName() {
        return userName;
    }

    public void setPassword(String pwd) {
        password = pwd;
    }

    public void setUserName(String uname) {
        userName = uname;
    }
}
