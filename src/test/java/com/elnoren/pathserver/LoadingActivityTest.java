/*
 * Starts a loading activity whose produceResult fills the result intent and which begins work from
 * onCreate. The test waits until the activity finishes, checks that produceResult ran off the test
 * thread, and reads back the result code and extra.
 */
package com.elnoren.pathserver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.library.app.AppLifecycleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import study.FollowTest;

/** A loading screen works out its result away from the main thread, hands it back and closes. */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    /**
     * Public and static so Robolectric can create it without an outer instance.
     */
    public static class LookupLoading extends LoadingActivity {
        /**
         * Written on the worker and read on the test thread, so volatile makes the write visible.
         */
        volatile String workerThread;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Loading starts only after the base onCreate has run.
            startLoading();
        }

        @Override
        public int produceResult(Intent dataOut) {
            workerThread = Thread.currentThread().getName();
            // Copies the start intent's "code" extra into the result as "isbn".
            dataOut.putExtra("isbn", getIntent().getStringExtra("code"));
            return Activity.RESULT_OK;
        }
    }

    @Test
    public void theResultIsWorkedOutInTheBackgroundAndReturned() throws Exception {
        // The lifecycle manager is initialised before the activity is built.
        AppLifecycleManager.initInstance(RuntimeEnvironment.getApplication());
        Intent start = new Intent().putExtra("code", "9787111213826");
        LookupLoading activity = Robolectric.buildActivity(LookupLoading.class, start).setup().get();

        FollowTest.await(() -> activity.isFinishing());
        assertTrue(activity.isFinishing());
        // A thread name other than the test's shows produceResult ran in the background.
        assertNotEquals(Thread.currentThread().getName(), activity.workerThread);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("9787111213826", shadowOf(activity).getResultIntent().getStringExtra("isbn"));
    }
}
