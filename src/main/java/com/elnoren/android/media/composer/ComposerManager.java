/*
 * Ties jobs to one lifecycle owner and hands them to a shared queue. Enqueuing records the job as
 * the manager's current one, adds it to the queue and asks the queue to run its head. When the
 * owner is destroyed, the recorded job is cancelled if it is running and then removed from the
 * queue. The builder it creates carries this manager, and building a job enqueues it here.
 */
package com.elnoren.android.media.composer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.GenericLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

/**
 * Composer管理器
 * 不是线程安全的
 */
public class ComposerManager {

    public LifecycleOwner getOwner() {
        return owner;
    }

    private final Context context;
    private final LifecycleOwner owner;
    private final ComposerQueue queue;
    /**
     * Holds only the most recently enqueued job, and the destroy handler acts on this one alone.
     */
    private Composer composer;

    @SuppressLint("RestrictedApi")
    public ComposerManager(@NonNull Context context, @Nullable LifecycleOwner owner, @NonNull ComposerQueue queue) {
        // The application context is kept, so the manager and the builders it creates hold no
        // activity.
        this.context = context.getApplicationContext();
        this.owner = owner;
        this.queue = queue;

        if (owner != null) {
            //生命周期
            Lifecycle lifecycle = owner.getLifecycle();
            GenericLifecycleObserver observer = new GenericLifecycleObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        if (composer != null) {
                            if (composer.isRunning()) {
                                composer.cancel();
                            }
                            // Removal also covers a job that is queued but not yet started, so it
                            // never runs after its owner is gone.
                            queue.remove(composer);
                        }
                    }
                }
            };
            lifecycle.addObserver(observer);
        }

    }

    /**
     * 同一个时间只允许执行一个composer
     */
    public void enqueue(Composer composer) {
        this.composer = composer;
        queue.add(composer);
        // runNext returns at once while another job runs, so the new job starts here only if the
        // queue is idle and the job is at the head.
        queue.runNext();
    }

    /**
     * 创建视频转码的Builder
     *
     * @param uri 视频地址
     */
    public VideoComposer.VideoComposerBuilder newBuilder(@NonNull Uri uri) {
        return new VideoComposer.VideoComposerBuilder(context, this).setUri(uri);
    }

}
