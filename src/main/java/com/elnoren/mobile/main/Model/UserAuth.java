package com.elnoren.mobile.main.Model;

/**
 * The user record of apis/user/getUser read for its operation rights only (the role of the
 * current user).
 */
public class UserAuth {
    private CurrentUserAuth operationAuth;

    public CurrentUserAuth getOperationAuth() {
        return operationAuth;
    }
}
