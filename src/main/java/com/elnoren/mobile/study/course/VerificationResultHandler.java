/*
 * Runs the same error check as VerificationHandler, but as a SyncResultHandler on the raw response
 * stream. The body is read as UTF-8 and parsed as JSON, and a non-empty "error" starts the code
 * screen or web page. The callback is registered on construction and unregistered when no
 * verification is needed. Web pages open through WebAppLauncher without consulting the verifying
 * flag.
 */
package com.elnoren.mobile.study.course;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import androidx.lifecycle.LifecycleOwner;

import com.elnoren.android.widget.CxToast;
import com.elnoren.fanya.aphone.ui.VerifyCodeActivity;
import com.elnoren.mobile.webapp.WebAppLauncher;
import com.gartetor.util.StringUtils3;

import http.SyncResultHandler;
import okio.BufferedSource;

import org.json.JSONObject;

public class VerificationResultHandler extends SyncResultHandler {

    public static final int REQUEST_CODE_VERIFY = 0x1111;

    public Context context;
    public LifecycleOwner owner;
    public VerificationCallback callback;

    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public VerificationResultHandler(Context context, LifecycleOwner owner, VerificationCallback callback) {
        this.context = context.getApplicationContext();
        this.owner = owner;
        this.callback = callback;
        // Called without a null check; registerCallback itself returns early for a null owner or
        // callback.
        VerificationHelper.getInstance().registerCallback(this.owner, this.callback);
    }

    @Override
    public void handleSource(BufferedSource source) throws IOException {
        // readUtf8 consumes the whole source, so the body cannot be read again after this handler.
        if (!checkError(source.readUtf8())) {
            VerificationHelper.getInstance().unregisterCallback(callback);
        }
    }

    /**
     * Returns true only when "error" is non-empty; malformed JSON is logged and counts as no
     * error, which unregisters the callback in handleSource.
     */
    public final boolean checkError(String responseStr) {
        boolean hasError = false;
        try {
            JSONObject obj = new JSONObject(responseStr);
            String error = obj.optString("error");
            if (!StringUtils3.isEmpty(error)) {
                hasError = true;
                //验证码参数
                String description = obj.optString("error_description");
                String path = obj.optString("unlock_form_path");
                String ucodename = obj.optString("unlock_form_ucodename");
                String imgUrl = obj.optString("verify_png_path");
                int version = obj.optInt("version", 0);
                // Version 2 or later with a non-empty verify_path goes to the web page; every
                // other error goes to the native code screen.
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
                // An empty verify_png_path means there is no code image, so only the error
                // description is toasted.
                if (!StringUtils3.isEmpty(imgUrl)) {
                    if (context instanceof Activity) {
                        ((Activity) context).startActivityForResult(intent, REQUEST_CODE_VERIFY);
                    } else {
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
                // Posted so the launch runs on the main thread whatever thread delivered the
                // response.
                WebAppLauncher.launchWithTitle(context, "", url);
            }
        });
    }
}
