/*
 * Opens WebAppViewerActivity on a url from a Context, a Fragment, or an Activity that waits for a
 * result. Each entry point normalizes the url the same way, packs the title, the url and
 * useClientTool 1 into a WebViewerParams extra under the key "webViewerParams", and then starts
 * the activity.
 */
package com.elnoren.mobile.webapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.gartetor.util.StringUtils3;

public class WebAppLauncher {

    public static void launch(Context context, String url) {
        // Opens the page with a null title.
        launchWithTitle(context,null,url);
    }

    public static void launchWithTitle(Context context, String title, String url) {
        String src = url;
        if(!StringUtils3.isUrl(url) && !StringUtils3.hasUrlScheme(url)) {
            src = "http://" + url;
        }

        Intent intent = new Intent(context, WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setTitle(title);
        params.setUrl(src);
        params.setUseClientTool(1);
        intent.putExtra("webViewerParams",params);
        //非Activity的context需要新任务栈FLAG
        if(!Activity.class.isInstance(context)) {
            // Starting an activity from a non-Activity context without this flag throws at runtime
            // on Android.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the page from a fragment, so what the page hands back comes to that fragment; a fragment
     * no longer attached opens nothing.
     */
    public static void launchWithTitle(Fragment fragment, String title, String url) {
        // A null activity means the fragment is detached, and nothing is started.
        if (fragment.getActivity() == null) {
            return;
        }
        String src = url;
        if(!StringUtils3.isUrl(url) && !StringUtils3.hasUrlScheme(url)) {
            src = "http://" + url;
        }
        Intent intent = new Intent(fragment.getActivity(), WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setTitle(title);
        params.setUrl(src);
        params.setUseClientTool(1);
        intent.putExtra("webViewerParams",params);
        // Started through the attached fragment, so the NEW_TASK flag is never needed here.
        fragment.startActivity(intent);
    }

    public static void launchForResult(Activity activity, String title, String url, int requestCode) {
        String src = url;
        if(!StringUtils3.isUrl(url) && !StringUtils3.hasUrlScheme(url)) {
            src = "http://" + url;
        }
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setTitle(title);
        params.setUrl(src);
        params.setUseClientTool(1);
        intent.putExtra("webViewerParams",params);
        // The result comes back to this activity's onActivityResult with the same requestCode.
        activity.startActivityForResult(intent, requestCode);
    }
}
