/*
 * Network helper whose constructors install a VerificationResultHandler, so a response carrying an
 * "error" field sends the user to verification and the callback is tied to the activity's or
 * fragment's lifecycle.
 */
package com.elnoren.mobile.study.course;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;

import http.NetUtils;
import app.http2.ResponseTransformer;

public class VerificationResponseHandler extends NetUtils {

    public VerificationResponseHandler(AppCompatActivity activity, VerificationCallback callback) {
        // The AppCompatActivity serves as both context and lifecycle owner.
        this(activity, activity, callback);
    }

    public VerificationResponseHandler(Fragment fragment, VerificationCallback callback) {
        this(fragment.getContext(), fragment, callback);
    }

    public VerificationResponseHandler(Context context, LifecycleOwner owner, VerificationCallback callback) {
        setResponseHandler(new VerificationResultHandler(context.getApplicationContext(), owner, callback));
    }

    public VerificationResponseHandler(ResponseTransformer responseHandler) {
        super(responseHandler);
    }
}
