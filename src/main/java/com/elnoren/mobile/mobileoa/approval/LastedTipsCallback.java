/*
 * Receives the outcome of a latest-tips request: the parsed tips on success, or a message on
 * failure.
 */
package com.elnoren.mobile.mobileoa.approval;

public interface LastedTipsCallback {
    void onSuccess(LastedApprovalTips tips);

    void onError(String output);
}
