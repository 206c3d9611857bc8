package com.elnoren.mobile.study.home.mainpage.ui;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.GroupJoinHelper;
import com.elnoren.mobile.group.ui.GroupJoinRequestPopup;
import com.gartetor.to.TData;

/**
 * Takes both join callbacks of a group (the direct join of GroupJoinHelper and the join request
 * of GroupJoinRequestPopup) and hands them to four hooks; a screen overrides the hooks it shows.
 */
public abstract class GroupCallbackAdapter implements GroupJoinHelper.JoinGroupListener, GroupJoinRequestPopup.JoinRequestListener {

    /** The join failed; msg is the server's reason. */
    public void showFailure(String msg) {
    }

    /** The user is now a member. */
    public void showSuccess() {
    }

    /** The join request could not be sent. */
    public void showActionError(String error) {
    }

    /** The join request went to the group's managers. */
    public void showGroupAction(Group group, String msg) {
    }

    @Override
    public void onError(String errorMsg) {
        showFailure(errorMsg);
    }

    @Override
    public void onSuccess() {
        showSuccess();
    }

    @Override
    public void onFailure(String msg) {
        showActionError(msg);
    }

    @Override
    public void onSuccess2(Group group, String msg) {
        showGroupAction(group, msg);
    }

    @Override
    public void onJoinResult(TData<String> data) {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onRequestStart() {
    }

    @Override
    public void onDismissed() {
    }
}
