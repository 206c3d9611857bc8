/*
 * Callback for a request that yields one ApprovalInfo or an error message.
 */
package com.elnoren.mobile.mobileoa.approval;

public interface ApprovalCallback {

    void onError(String errorMsg);

    void onSuccess(ApprovalInfo approvalInfo);
}
