/*
 * Starts the profile screen from an intent built by ProfileIntents. The screen is addressed by a
 * uid with an optional puid, or by a puid alone, or it is started for a result from a fragment.
 * The Context-based methods add FLAG_ACTIVITY_NEW_TASK when the context is not an Activity,
 * because Android needs a new task to start an activity from such a context.
 */
package com.elnoren.mobile.login.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.elnoren.study.mine.ProfileIntents;

public class PersonActivityLauncher {

    public static void startPersonDetail(Context context, String uId, String pUid) {
        // ProfileIntents takes the puid before the uid, which is the reverse of this method's
        // parameter order.
        Intent intent = ProfileIntents.createIntentWithUid(context, pUid, uId);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startPersonActivityForUser(Context context, String uId) {
        PersonActivityLauncher.startPersonActivity(context, uId, null);
    }

    public static void startPersonActivity(Context context, String uId, String pUid) {
        Intent intent = ProfileIntents.createIntentWithUid(context, pUid, uId);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startPersonActivityByPuid(Context context, String puId) {
        Intent intent = ProfileIntents.createIntent(context, puId);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startPersonActivityForResult(Fragment fragment, String puId, int requestCode) {
        fragment.startActivityForResult(ProfileIntents.createIntent(fragment.getContext(), puId), requestCode);
    }
}
