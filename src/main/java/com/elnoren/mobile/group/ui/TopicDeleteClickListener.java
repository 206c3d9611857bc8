/*
 * Handles a tap on a topic's delete action. It first closes the fragment's popup if one is
 * showing. When the group asks for a delete reason and the topic was created by someone else, it
 * opens a reason-picking screen for a result. Otherwise it shows a confirmation dialog. The
 * dialog's two button listeners reach the fragment and topic through this object's public fields.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.util.ObjectSerializer;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class TopicDeleteClickListener implements View.OnClickListener {

    public final TopicSubListFragment fragment;
    public final Topic topic;

    public TopicDeleteClickListener(final TopicSubListFragment fragment, final Topic topic) {
        this.fragment = fragment;
        this.topic = topic;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // getPopupOf can return null, so the popup is dismissed only when it exists and is
        // showing. This happens before either branch.
        if (TopicSubListFragment.getPopupOf(fragment) != null && TopicSubListFragment.getPopupOf(fragment).isShowing()) {
            TopicSubListFragment.getPopupOf(fragment).dismiss();
        }
        // The current account's puid is compared as a string with create_puid, which is turned
        // into a string by concatenating it with "". A null puid never equals that string, so it
        // counts as someone else's topic.
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // 需要填写删除原因且删除的不是自己的话题时，进入删除原因选择
        if (TopicSubListFragment.groupOf(fragment) != null && TopicSubListFragment.groupOf(fragment).getGroupAuth() != null && TopicSubListFragment.groupOf(fragment).getGroupAuth().getShowDelReason() == 1 && !TextUtils.equals(puid, "" + topic.getCreate_puid())) {
            // A deep copy of the topic is kept on the fragment as selectedTopic. It is set before
            // launching, so it is already in place when the result comes back.
            fragment.selectedTopic = ObjectSerializer.deepCopy(topic);
            Bundle bundle = new Bundle();
            bundle.putParcelable("groupInfo", TopicSubListFragment.groupOf(fragment));
            bundle.putBoolean("choiceModel", true);
            // The group info is passed along with choiceModel set to true. The screen is started
            // from the fragment's activity, and its result arrives under request code 4072.
            FragmentLauncher.startFragmentForResult(TopicSubListFragment.getActivityOf(fragment), TopicDeleteCauseFragment.class, bundle, 4072);
        } else {
            // A null group or null groupAuth, or an addMem value other than 1, all fall to the
            // common delete reminder. Only addMem == 1 selects comment__delete_message3.
            String message;
            // 获取群成员申请权限
            if (TopicSubListFragment.groupOf(fragment) != null && TopicSubListFragment.groupOf(fragment).getGroupAuth() != null && TopicSubListFragment.groupOf(fragment).getGroupAuth().getAddMem() == 1) {
                message = fragment.getResources().getString(R.string.comment__delete_message3);
            } else {
                message = fragment.getResources().getString(R.string.common_delete_remind);
            }
            CustomerDialog dialog = new CustomerDialog(TopicSubListFragment.getActivityOf(fragment));
            dialog.addMessage(message);
            // The cancel listener gets the dialog so it can dismiss it. The confirm listener only
            // needs this object to reach the fragment and topic.
            dialog.setNegativeButton(fragment.getString(R.string.topiclist_code_Cancel), new CancelDialogClickListener(this, dialog));
            dialog.setPositiveButton(fragment.getString(R.string.topiclist_code_Delete), new ConfirmDeleteClickListener(this));
            dialog.show();
        }
        NBSActionInstrumentation.onClickEventExit();
    }
}
