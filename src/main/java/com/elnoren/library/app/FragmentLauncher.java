/*
 * Starts FragmentContainerActivity to host a given Fragment class. It packs the class under
 * "fragment", the caller's Bundle under "extras" and a swipe-back flag under "swipeBackEnable".
 * Each variant without a swipe argument passes true. Launches come from a plain Context, from an
 * Activity for a result, or from a Fragment for a result. Each does nothing when its source is
 * null.
 */
package com.elnoren.library.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Launch Fragment with a container activity.
 */
@Deprecated
public class FragmentLauncher {

    public static void startFragment(Context context, Class<? extends Fragment> fragmentClazz, Bundle extras) {
        startFragmentWithSwipe(context, fragmentClazz, extras, true);
    }

    public static void startFragmentWithSwipe(Context context, Class<? extends Fragment> fragmentClazz, Bundle extras, boolean swipeBackEnable) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, FragmentContainerActivity.class);
        // The Class object is stored as a Serializable extra.
        intent.putExtra("fragment", fragmentClazz);
        intent.putExtra("extras", extras);
        intent.putExtra("swipeBackEnable", swipeBackEnable);
        // Starting an activity from a non-Activity context, such as the Application, requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


    public static void startFragmentForResult(Activity activity, Class<? extends Fragment> fragmentClazz, Bundle extras, int requestCode) {
        startFragmentForResultWithSwipe(activity, fragmentClazz, extras, requestCode, true);
    }

    public static void startFragmentForResultWithSwipe(Activity activity, Class<? extends Fragment> fragmentClazz, Bundle extras, int requestCode, boolean swipeBackEnable) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, FragmentContainerActivity.class);
        intent.putExtra("fragment", fragmentClazz);
        intent.putExtra("extras", extras);
        intent.putExtra("swipeBackEnable", swipeBackEnable);
        // The result comes back to this activity's onActivityResult with requestCode; no new-task
        // flag is added because the source is an activity.
        activity.startActivityForResult(intent, requestCode);
    }


    public static void startFragmentForResultFromFragment(Fragment fragment, Class<? extends Fragment> fragmentClazz, Bundle extras, int requestCode) {
        startFragmentForResultFromFragmentWithSwipe(fragment, fragmentClazz, extras, requestCode, true);
    }

    public static void startFragmentForResultFromFragmentWithSwipe(Fragment fragment, Class<? extends Fragment> fragmentClazz, Bundle extras, int requestCode, boolean swipeBackEnable) {
        if (fragment == null) {
            return;
        }
        Intent intent = new Intent(fragment.getContext(), FragmentContainerActivity.class);
        intent.putExtra("fragment", fragmentClazz);
        intent.putExtra("extras", extras);
        intent.putExtra("swipeBackEnable", swipeBackEnable);
        // Starting through the fragment routes the result to this fragment's onActivityResult.
        fragment.startActivityForResult(intent, requestCode);
    }



    // The launches above under the names other callers use.

    public static void startForResult(Fragment fragment, Class<? extends Fragment> fragmentClazz, Bundle extras, int requestCode) {
        // Swipe-back is enabled.
        startFragmentForResultFromFragment(fragment, fragmentClazz, extras, requestCode);
    }

    /**
     * Despite the name, this launches for a result with requestCode and swipe-back enabled.
     */
    public static void startFromActivity(Activity activity, Class<? extends Fragment> fragmentClazz, Bundle extras, int requestCode) {
        startFragmentForResult(activity, fragmentClazz, extras, requestCode);
    }
}
