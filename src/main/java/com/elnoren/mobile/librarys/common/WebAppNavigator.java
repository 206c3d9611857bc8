/*
 * Launches the web app viewer screens with a caller's arguments, from either a fragment or an
 * activity. Both methods resolve the host the same way and both start for a result: startForResult
 * opens WebAppCommonViewer, and startActivity opens WebAppViewerActivity.
 */
package com.elnoren.mobile.librarys.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

import app.callbacks.FragmentLauncher;

public class WebAppNavigator implements FragmentLauncher {
    @Override
    public void startForResult(Activity activity, Fragment fragment, Bundle args, int requestCode) {
        // A given fragment overrides the activity argument so the result is delivered to that
        // fragment; an unattached fragment yields null and the launch is skipped.
        if (fragment != null) {
            activity = fragment.getActivity();
        }
        if (activity == null) return;
        Intent intent = new Intent(activity, WebAppCommonViewer.class);
        intent.putExtras(args);
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void startActivity(Activity activity, Fragment fragment, Bundle args, int requestCode) {
        if (fragment != null) {
            activity = fragment.getActivity();
        }
        if (activity == null) return;
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtras(args);

        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
