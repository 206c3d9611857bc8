/*
 * Implements GroupNavigator by launching group screens. openTopicDetail and openTopicList start a
 * fragment or activity for a result, from the caller's fragment when one is given and otherwise
 * from the activity; they return early if neither yields an activity. openBbsTopic and
 * openGroupPage open screens from a plain Context.
 */
package com.elnoren.mobile.librarys.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.callbacks.GroupNavigator;

import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.mobile.group.ui.CreateNewGroupActivity;
import com.elnoren.mobile.group.ui.GroupInviteActivity;
import com.elnoren.mobile.notify.ui.SelGroupReceiverFragment;

public class GroupNavigatorImpl implements GroupNavigator {

    /**
     * Launches SelGroupReceiverFragment for a result. A detached fragment or a null activity ends
     * the call.
     */
    @Override
    public void openTopicDetail(Activity activity, Fragment fragment, Bundle args, int requestCode) {
        activity = fragment != null ? fragment.getActivity() : activity;
        if (activity == null) {
            return;
        }
        if (fragment != null) {
            FragmentLauncher.startFragmentForResultFromFragment(fragment, SelGroupReceiverFragment.class, args, requestCode);
        } else {
            FragmentLauncher.startFragmentForResult(activity, SelGroupReceiverFragment.class, args, requestCode);
        }
    }

    @Override
    public void openBbsTopic(Context context, String id, String bbsId, String name) {
        GroupUtils.openGroupById(context, id, "", "");
    }


    @Override
    public void openTopicList(Activity activity,
                              Fragment fragment,
                              Bundle args,
                              int requestCode) {
        activity = fragment != null ? fragment.getActivity() : activity;
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, GroupInviteActivity.class);
        // The whole Bundle is nested under the single extra "args" instead of being merged into
        // the intent's extras.
        intent.putExtra("args", args);
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void openGroupPage(Context context, Bundle args) {
        Intent intent = new Intent(context, CreateNewGroupActivity.class);
        if (args != null) {
            intent.putExtras(args);
        }
        // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a context that
        // is not an Activity.
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
