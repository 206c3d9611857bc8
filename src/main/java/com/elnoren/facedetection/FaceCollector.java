/*
 * Launches the face-detection screen and keeps the caller's CollectCallback and Uploader in a
 * process-wide singleton. A start method stores both and ties their lifetime to the caller's
 * Lifecycle, so they are cleared on ON_DESTROY. It then starts the given activity, or
 * FaceDetectionActivity by default. Later code reaches the uploader through getUploader and
 * reports through dispatchResult. Once the owner is destroyed, getUploader returns null and
 * dispatchResult does nothing.
 */
package com.elnoren.facedetection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.GenericLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.elnoren.facedetection.bean.CollectConfig;
import com.elnoren.facedetection.google.FaceDetectionActivity;

/**
 * 采集入口
 */
public class FaceCollector {

    private Uploader uploader;
    private CollectCallback callback;

    private FaceCollector() {
    }

    public static FaceCollector getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * In the holder idiom the JVM creates the instance on first access to this class, lazily and
     * without explicit locking.
     */
    public static final class InstanceHolder {
        public static final FaceCollector instance = new FaceCollector();
    }

    @SuppressLint("RestrictedApi")
    public void start(Context context, LifecycleOwner owner, Class<? extends AppCompatActivity> activity, CollectCallback callback, Uploader uploader) {
        // Nothing happens when there is no owner or the owner is already destroyed, so a closing
        // screen never launches collection.
        if (owner == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        // This overwrites whatever an earlier start stored; only one callback and one uploader are
        // held at a time.
        this.callback = callback;
        this.uploader = uploader;
        owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                // Clearing on destroy means the singleton stops holding objects that may reference
                // the destroyed screen.
                if (event == Lifecycle.Event.ON_DESTROY) {
                    FaceCollector.this.callback = null;
                    FaceCollector.this.uploader = null;
                }
            }
        });
        if (activity == null) {
            activity = FaceDetectionActivity.class;
        }
        context.startActivity(new Intent(context, activity));
    }

    @SuppressLint("RestrictedApi")
    public void startWithConfig(Context context,
                                LifecycleOwner owner,
                                Class<? extends AppCompatActivity> activity,
                                CollectConfig config,
                                CollectCallback callback, Uploader uploader) {
        if (owner == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        this.callback = callback;
        this.uploader = uploader;
        owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    FaceCollector.this.callback = null;
                    FaceCollector.this.uploader = null;
                }
            }
        });
        if (activity == null) {
            activity = FaceDetectionActivity.class;
        }
        Intent intent = new Intent(context, activity);
        // The config is attached under the key collect_config only when it is present; with null
        // the activity starts with no extra.
        if (config != null) {
            intent.putExtra("collect_config", config);
        }
        context.startActivity(intent);
    }

    public void startFromActivity(ComponentActivity activity, CollectCallback callback, Uploader uploader) {
        start(activity, activity, null, callback, uploader);
    }

    public void startFromFragment(Fragment fragment, CollectCallback callback, Uploader uploader) {
        // The fragment must be attached, since its context starts the activity; the fragment
        // itself serves as the lifecycle owner.
        start(fragment.getContext(), fragment, null, callback, uploader);
    }


    public Uploader getUploader() {
        return uploader;
    }

    /**
     * A result is silently dropped when no callback is registered, for example after the owner was
     * destroyed.
     */
    public void dispatchResult(CollectResult result) {
        if (callback != null) {
            callback.onCollected(result);
        }
    }
}
