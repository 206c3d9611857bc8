package com.elnoren.mobile.study.util;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * Opens a web page with its title in the app's web viewer (com.elnoren.mobile.webapp.WebAppLauncher), from
 * an activity, a fragment or any context.
 */
public class WebAppLauncher {

    public static void openWebPageFromActivity(Activity activity, String title, String url) {
        com.elnoren.mobile.webapp.WebAppLauncher.launchWithTitle(activity, title, url);
    }

    public static void openWebPageFromContext(Context context, String title, String url) {
        com.elnoren.mobile.webapp.WebAppLauncher.launchWithTitle(context, title, url);
    }

    public static void openWebPageFromFragment(Fragment fragment, String title, String url) {
        if (fragment.getContext() != null) {
            com.elnoren.mobile.webapp.WebAppLauncher.launchWithTitle(fragment.getContext(), title, url);
        }
    }

    public static void openUrl(Fragment fragment, String title, String url) {
        openWebPageFromFragment(fragment, title, url);
    }

    public static void open(Context context, String title, String url) {
        openWebPageFromContext(context, title, url);
    }
}
