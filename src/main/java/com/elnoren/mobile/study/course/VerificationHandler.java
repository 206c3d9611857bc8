/*
 * Inspects a JSON server response for an "error" field and, when one is present, sends the user to
 * verification. Version 2 or later responses that carry "verify_path" get a web page; any other
 * error gets a native code screen or a toast. The constructor ties the callback to the owner's
 * lifecycle through VerificationHelper, and handleResponse unregisters it when no verification is
 * needed. Every screen launch is posted to the main looper.
 */
package com.elnoren.mobile.study.course;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LifecycleOwner;

import com.elnoren.android.widget.CxToast;
import com.elnoren.fanya.aphone.ui.VerifyCodeActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.gartetor.util.StringUtils3;

import app.util4.SafeRunner;
import app.util4.ThrowingRunnable;

import org.json.JSONObject;

public class VerificationHandler {

    /**
     * Request code passed to startActivityForResult when the code screen is opened from an
     * Activity.
     */
    public static final int REQUEST_CODE_VERIFY = 0x1111;

    public Context context;
    public LifecycleOwner owner;
    public VerificationCallback callback;

    /**
     * Bound to the main looper, so showVerifyCode and openVerifyUrl launch on the UI thread
     * whichever thread parsed the response.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public VerificationHandler(Context context, LifecycleOwner owner, VerificationCallback callback) {
        // Only the application context is stored; launches through it that do not come from an
        // Activity add FLAG_ACTIVITY_NEW_TASK.
        this.context = context.getApplicationContext();
        this.owner = owner;
        this.callback = callback;
        // With no callback there is nothing to notify, so registration is skipped;
        // registerCallback also ignores a null or already destroyed owner.
        if (callback != null) {
            VerificationHelper.getInstance().registerCallback(this.owner, this.callback);
        }
    }

    /**
     * Returns true when the response asked for verification and a screen was scheduled; otherwise
     * the callback is unregistered at once, because no verification will finish for it.
     */
    public boolean handleResponse(String response) {
        if (!checkError(response)) {
            if (callback != null) {
                VerificationHelper.getInstance().unregisterCallback(callback);
            }
            return false;
        }
        return true;
    }

    public final boolean checkError(String responseStr) {
        boolean hasError = false;
        try {
            // A body that is not a JSON object throws here; the catch logs it and the method
            // reports no error.
            JSONObject obj = new JSONObject(responseStr);
            // optString yields an empty string for a missing key, so only a non-empty "error"
            // value means verification is needed.
            String error = obj.optString("error");
            if (!StringUtils3.isEmpty(error)) {
                hasError = true;
                //验证码参数
                String description = obj.optString("error_description");
                String path = obj.optString("unlock_form_path");
                String ucodename = obj.optString("unlock_form_ucodename");
                String imgUrl = obj.optString("verify_png_path");
                int version = obj.optInt("version", 0);
                // Example: version 2 with verify_path set opens the web page; version 1, or
                // version 2 with no verify_path, falls back to the code screen with the same four
                // fields.
                if (version >= 2) {
                    String verifyURL = obj.optString("verify_path");
                    if (!StringUtils3.isEmpty(verifyURL)) {
                        openVerifyUrl(verifyURL);
                    } else {
                        showVerifyCode(description, path, ucodename, imgUrl);
                    }
                } else {
                    showVerifyCode(description, path, ucodename, imgUrl);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasError;
    }

    public final void showVerifyCode(final String description, final String path, final String ucodename, final String imgUrl) {
        final Intent intent = new Intent(context, VerifyCodeActivity.class);
        intent.putExtra("description", description);
        intent.putExtra("path", path);
        intent.putExtra("imgUrl", imgUrl);
        intent.putExtra("name", ucodename);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Without a verify image the code screen has nothing to show, so the description
                // is toasted instead.
                if (!StringUtils3.isEmpty(imgUrl)) {
                    if (context instanceof Activity) {
                        ((Activity) context).startActivityForResult(intent, REQUEST_CODE_VERIFY);
                    } else {
                        // A non-Activity context has no task of its own, so it needs
                        // FLAG_ACTIVITY_NEW_TASK.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                } else {
                    CxToast.makeText(context, description).show();
                }
            }
        });
    }

    public final void openVerifyUrl(String url) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The flag is read and set inside the posted runnable, so both happen on the main
                // thread; later requests are dropped until something sets it false again.
                if (VerificationHelper.getInstance().getVerifying()) {
                    return;
                }
                VerificationHelper.getInstance().setVerifying(true);
                openVerifyWeb(context, "", url);
            }
        });
    }

    public static void openVerifyWeb(Object any, String title, String url) {
        startVerifyWeb(any, title, url);
    }

    /**
     * Resolves a launch host from an Activity, an androidx or framework Fragment, or a plain
     * Context, and starts the web viewer through that host's own startActivity.
     */
    public static void startVerifyWeb(final Object object, final String title, final String url) {
        SafeRunner.runQuietly(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                Activity activity = null;
                androidx.fragment.app.Fragment v4Fragment = null;
                Fragment fragment = null;
                Context context = null;
                if (object instanceof Activity) {
                    activity = (Activity) object;
                    context = activity;
                } else if (object instanceof androidx.fragment.app.Fragment) {
                    androidx.fragment.app.Fragment frag = (androidx.fragment.app.Fragment) object;
                    context = frag.getContext();
                    v4Fragment = frag;
                } else if (object instanceof Fragment) {
                    Fragment frag = (Fragment) object;
                    context = frag.getActivity();
                    fragment = frag;
                } else if (object instanceof Context) {
                    context = (Context) object;
                }
                // A fragment not attached to an activity, or any other object type, leaves context
                // null, so no page is opened.
                if (context != null) {
                    Intent intent = new Intent(context, WebAppViewerActivity.class);
                    WebViewerParams webParams = new WebViewerParams();
                    webParams.setUseClientTool(1);
                    webParams.setToolbarType(2);
                    webParams.setTitle(title);
                    webParams.setUrl(url);
                    intent.putExtra("webViewerParams", webParams);
                    if (activity != null) {
                        activity.startActivity(intent);
                    } else if (v4Fragment != null) {
                        v4Fragment.startActivity(intent);
                    } else if (fragment != null) {
                        fragment.startActivity(intent);
                    } else {
                        // Only a bare Context reaches here, and it needs FLAG_ACTIVITY_NEW_TASK to
                        // start an activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
            }
        });
    }

}
