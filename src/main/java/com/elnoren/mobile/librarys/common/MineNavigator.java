/*
 * Opens the screen built by ProfileIntents.createIntentWithUid for a pair of user ids, either as a
 * plain start or for a result.
 */
package com.elnoren.mobile.librarys.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import app.callbacks.ChatNavigator;
import com.elnoren.study.mine.ProfileIntents;

public class MineNavigator implements ChatNavigator {

    @Override
    public void openChat(Context context, String uId, String puid) {
        // The ids reach createIntentWithUid as puid then uId, the reverse of this method's
        // parameter order.
        Intent intent = ProfileIntents.createIntentWithUid(context, puid, uId);
        // A context that is not an Activity has no task to join, so FLAG_ACTIVITY_NEW_TASK is
        // needed for startActivity to launch from it.
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void openChatForResult(Activity activity, Fragment fragment, String uid, String puid, int requestCode) {
        // A given fragment replaces the activity argument, so the result is delivered to that
        // fragment; if it is not attached, the launch is skipped.
        if (fragment != null) {
            activity = fragment.getActivity();
        }
        if (activity == null) return;
        Intent intent = ProfileIntents.createIntentWithUid(activity, puid, uid);
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
