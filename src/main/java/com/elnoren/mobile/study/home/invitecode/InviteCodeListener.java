/*
 * Callbacks for invite-code list changes, each tagged with a Reason, and for error messages that
 * one listener may consume.
 */
package com.elnoren.mobile.study.home.invitecode;

public interface InviteCodeListener {
    // 邀请码数据变化时回调
    void onInviteCodeEvent(Reason reason);

    // 错误处理，返回true时不再通知其余监听者
    boolean onError(String msg);

    enum Reason {
        INVITE_LOADED, INVITE_ADD, INVITE_DELETE
    }
}
