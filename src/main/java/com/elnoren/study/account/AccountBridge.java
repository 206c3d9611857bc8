/*
 * Extends AccountHandler with what the account flow asks of its host: saving credentials and
 * token, restart, clearing, messages, target class and intent, device info and account id.
 */
package com.elnoren.study.account;

import android.content.Intent;

public interface AccountBridge extends AccountHandler{
    void saveCredentials(String account,String password);
    void saveToken(String token);
    void restart();
    void clearAccount();
    @Override
    void showMessage(String message);
    void showError(String message,int errorCode);
    Class getTargetClass();
    Intent buildIntent();

    String getDeviceInfo();
    String getAccountId();
}
