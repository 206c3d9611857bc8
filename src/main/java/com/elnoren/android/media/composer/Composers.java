/*
 * Static entry point that creates managers bound to an activity, a fragment or a plain context,
 * and finds queued jobs by tag. Every manager it creates shares one process-wide queue. Managers
 * are cheap to make, because the one-at-a-time rule comes from the shared queue.
 */
package com.elnoren.android.media.composer;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;

import java.util.Objects;

/**
 * 转码管理器
 * 注意点：
 * 1.全局只有一个任务队列，创建ComposerManager是轻量级操作，所以可以经常创建该实例。
 *
 * 使用场景：
 * 在Activity中使用
 * <code>
 *      Composers.forActivity(this).newBuilder(uri)//.....
 * <code/>
 *
 * 在Fragment中使用
 * <code>
 *      Composers.forFragment(this).newBuilder(uri)//.....
 * <code/>
 *
 * 在普通Java对象中使用
 * <code>
 *      Composers.forContext(context).newBuilder(uri).//.....
 * <code/>
 *
 */
public class Composers {

    /**
     * This single queue is shared by every manager these factories create, so only one job runs at
     * a time across all of them.
     */
    public static final ComposerQueue queue = new ComposerQueue();

    /**
     * VideoComposer writes its output into the cache subdirectory with this name when no output
     * file is given.
     */
    public static final String COMPOSER_TAG = "composer";

    /**
     * 创建和上下文相关的ComposerManager
     */
    public static ComposerManager forContext(@NonNull Context context) {
        // A context that is not a LifecycleOwner yields a manager with no destroy handling.
        LifecycleOwner owner = context instanceof LifecycleOwner ? (LifecycleOwner) context : null;
        return new ComposerManager(context, owner, queue);
    }

    /**
     * 创建和指定Activity相关的ComposerManager
     */
    public static ComposerManager forActivity(@NonNull AppCompatActivity activity) {
        return new ComposerManager(activity, activity, queue);
    }

    /**
     * 创建和指定Fragment相关的ComposerManager
     */
    public static ComposerManager forFragment(@NonNull Fragment fragment) {
        return new ComposerManager(fragment.requireContext(), fragment, queue);
    }


    /**
     * 通过TAG查找任务
     */
    @Nullable
    public static Composer findByTag(@NonNull String tag) {
        if (tag == null) {
            return null;
        }
        // Scans the queued jobs in order and returns the first one whose tag matches. Finished
        // jobs have already been removed from the queue, so they are not found.
        for (Composer composer : queue.composers) {
            if (Objects.equals(composer.getTag(), tag)) {
                return composer;
            }
        }
        return null;
    }

}
