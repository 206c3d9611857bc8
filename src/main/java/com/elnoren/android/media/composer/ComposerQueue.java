/*
 * Holds jobs in insertion order and runs at most one of them at a time. runNext installs a
 * callback on the head job and then starts it. That callback removes the finished job, clears the
 * running flag and starts the next head job.
 */
package com.elnoren.android.media.composer;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 视频转码任务队列
 */
public class ComposerQueue {

    public final CopyOnWriteArrayList<Composer> composers = new CopyOnWriteArrayList<>();

    /**
     * 是否有composer正在运行
     */
    private boolean running;

    public void add(Composer composer) {
        // A job that is already queued is not added twice.
        if (!composers.contains(composer)) {
            composers.add(composer);
        }
    }

    public void remove(Composer composer) {
        composers.remove(composer);
    }

    public void runNext() {
        //只允许同时进行一次转码
        synchronized (ComposerQueue.class) {
            if (running) {
                return;
            }
            // The head job stays in the list while it runs and is removed only when it finishes.
            Composer next = composers.isEmpty() ? null : composers.get(0);
            if (next != null) {
                next.setCallback((finished) -> {
                    finishComposer(finished);
                });
                running = true;
                //开始执行
                next.start();
            }
        }
    }

    private void finishComposer(Composer composer) {
        composers.remove(composer);
        //标记为运行结束
        running = false;
        runNext();
    }

}
