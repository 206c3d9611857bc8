/*
 * Response converter that reads the body into a string, optionally runs VerificationHandler's
 * error check on it, then hands the same string to the subclass's convert(String). The check runs
 * only when the four-argument constructor receives verify as true; the other constructors pass
 * false.
 */
package com.elnoren.mobile.study.course;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;

import java.io.IOException;

import com.elnoren.library.app.AppLifecycleManager;
import network.ResponseConverter;
import okhttp3.ResponseBody;

public abstract class VerifiedResponseParser<T> extends ResponseConverter<T> {

    public boolean verify;
    public VerificationHandler verifier;

    public VerifiedResponseParser(AppCompatActivity activity, VerificationCallback callback) {
        this(activity, activity, callback);
    }

    public VerifiedResponseParser(Fragment fragment, VerificationCallback callback) {
        this(fragment.getContext(), fragment, callback);
    }

    public VerifiedResponseParser(LifecycleOwner owner, VerificationCallback callback) {
        this(AppLifecycleManager.getInstance().getApplication(), owner, callback);
    }

    public VerifiedResponseParser(Context context, LifecycleOwner owner, VerificationCallback callback) {
        this(context, owner, callback, false);
    }

    public VerifiedResponseParser(Context context, LifecycleOwner owner, VerificationCallback callback, boolean verify) {
        this.verify = verify;
        // Built even when verify is false, so the callback is still registered against the owner's
        // lifecycle.
        this.verifier = new VerificationHandler(context.getApplicationContext(), owner, callback);
    }

    @Override
    public T convert(ResponseBody body) throws IOException {
        // string() consumes the body, so the text is read once and reused for both the check and
        // the conversion.
        String content = body.string();
        if (verify) {
            try {
                // The result is ignored and exceptions are logged, so conversion proceeds whether
                // or not verification was triggered.
                verifier.handleResponse(content);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return convert(content);
    }

    public abstract T convert(String content) throws IOException;
}
