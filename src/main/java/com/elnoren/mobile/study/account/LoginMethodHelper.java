/*
 * Holds a process-wide flag saying whether the current login is manual or automatic, starting as
 * manual. The singleton is created lazily with double-checked locking on a volatile field; callers
 * set the method, query it through the two predicates, and reset it to manual.
 */
package com.elnoren.mobile.study.account;

public class LoginMethodHelper {

    public enum LoginMethod {
        ManualLogin,// 手动登录
        AutoLogin// 自动登录
    }

    public static volatile LoginMethodHelper instance;
    public LoginMethod loginMethod = LoginMethod.ManualLogin;

    public static LoginMethodHelper getInstance() {
        if (instance == null) {
            synchronized (LoginMethodHelper.class) {
                if (instance == null) {
                    instance = new LoginMethodHelper();
                }
            }
        }
        return instance;
    }


    public boolean isAutoLogin() {
        return loginMethod == LoginMethod.AutoLogin;
    }

    public boolean isManualLogin() {
        return loginMethod == LoginMethod.ManualLogin;
    }

    public void resetToManualLogin() {
        this.loginMethod = LoginMethod.ManualLogin;
    }

    public void setLoginMethod(LoginMethod loginMethod) {
        this.loginMethod = loginMethod;
    }


}
