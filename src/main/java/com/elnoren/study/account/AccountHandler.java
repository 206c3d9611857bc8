/*
 * Callbacks for login outcomes. Returning true means the call was handled, and AccountDispatcher
 * then stops asking further handlers.
 */
package com.elnoren.study.account;

public interface AccountHandler {

    void showMessage(String message);

    boolean isLoginRequired();

    boolean tryRecover(String message, boolean showError);

    boolean resetSession();

    boolean handleUnknownError(String errMessage, boolean showError);

}
