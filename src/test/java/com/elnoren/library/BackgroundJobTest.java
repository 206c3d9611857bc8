/*
 * Checks that BatchJob and SimpleJob run a supplied computation away from the calling thread and
 * hand its result or thrown exception to a callback. The first test shares one single-thread
 * executor between a job that succeeds and a job that throws. It waits for the executor to drain,
 * then runs the paused main looper so the queued callbacks fire before the assertions. The second
 * test has no executor and waits on a condition until the result lands.
 */
package com.elnoren.library;

import static org.junit.Assert.*;

import android.os.Looper;

import com.elnoren.library.async.job.BatchJob;
import com.elnoren.library.async.job.SimpleJob;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import task.TaskCallback;
import study.FollowTest;

/** Background jobs: the work runs off the main thread, its result or failure comes back on it. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobTest {

    @Test
    public void resultsAndFailuresComeBackOnTheMainThread() throws Exception {
        // seen gathers both outcomes in arrival order. onMain is filled only by onComplete, so it
        // holds one entry for the one successful job.
        final List<Object> seen = new ArrayList<>();
        final List<Boolean> onMain = new ArrayList<>();
        // A one-element array lets the lambda hand its thread back to the test.
        final Thread[] worker = new Thread[1];
        TaskCallback<Integer> callback = new TaskCallback<Integer>() {
            @Override
            public void onComplete(Integer result) {
                seen.add(result);
                onMain.add(Looper.myLooper() == Looper.getMainLooper());
            }

            @Override
            public void onError(Throwable ex) {
                seen.add(ex.getMessage());
            }
        };
        // With one worker thread the two jobs run in submission order, so seen is expected as 42
        // and then "no network".
        java.util.concurrent.ExecutorService executor = Executors.newSingleThreadExecutor();
        new BatchJob().submit(() -> {
            worker[0] = Thread.currentThread();
            return 6 * 7;
        }, executor).enqueue(callback);
        new BatchJob().<Integer>submit(() -> {
            throw new IllegalStateException("no network");
        }, executor).enqueue(callback);
        // After shutdown, awaitTermination returns true only once both jobs have finished. A
        // timeout fails the assertion instead of letting the test hang.
        executor.shutdown();
        assertTrue(executor.awaitTermination(60, TimeUnit.SECONDS));
        // Under Robolectric the main looper is paused, so callbacks posted to it stay queued until
        // this call. Without it, seen would still be empty.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(42, "no network"), seen);
        assertEquals(List.of(true), onMain);
        // The work must not have run on the main looper's thread.
        assertNotSame(Looper.getMainLooper().getThread(), worker[0]);
    }

    @Test
    public void simpleJobRunsItsWorkOnANewThread() throws Exception {
        final Thread[] worker = new Thread[1];
        final List<String> seen = new ArrayList<>();
        new SimpleJob().submit(() -> {
            worker[0] = Thread.currentThread();
            return "done";
        }).enqueue(seen::add);
        // The callback arrives asynchronously, so the test waits until it has added its value
        // before checking it.
        FollowTest.await(() -> !seen.isEmpty());
        assertEquals(List.of("done"), seen);
        // The computation ran on a thread other than the test's own.
        assertNotSame(Thread.currentThread(), worker[0]);
    }
}
