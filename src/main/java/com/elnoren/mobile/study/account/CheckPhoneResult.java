package com.elnoren.mobile.study.account;

/**
 * The user-rights reply of the passport (LoginApi.loadUserRights); nothing reads its fields yet.
 */
public class CheckPhoneResult {
}
