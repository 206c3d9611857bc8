package com.elnoren.mobile.study.account;

/**
 * One remembered sign-in: the account typed on the sign-in screen, kept in the login records.
 */
public class AccountRecord {
    private String account;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
