/*
 * Runs suppliers off the main thread through AsyncTasks and checks what their LiveData delivers as
 * CallData. A serial task's result and a parallel task's thrown exception both arrive, in either
 * order. A serial task cancelled while it runs posts nothing, and cancel returns true only the
 * first time.
 */
package basetop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.elnoren.library.async2.CallData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import asynctask.AsyncTasks;
import asynctask.TaskHandle;
import study.FollowTest;

/** Work taken off the main thread: its result or error comes back there, unless it was cancelled. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTasksTest {

    /**
     * Blocks until the observer list reaches the given size; FollowTest.await does the waiting.
     */
    private static void idleUntil(List<?> seen, int size) throws InterruptedException {
        FollowTest.await(() -> seen.size() >= size);
    }

    @Test
    public void taskResultsAndErrorsArriveAndACancelledTaskStaysSilent() throws Exception {
        List<CallData<String>> seen = new ArrayList<>();
        AsyncTasks.executeSerial(() -> "saved 3 records").execute().observeForever(seen::add);
        AsyncTasks.<String>executeParallel(() -> {
            throw new IllegalStateException("disk full");
        }).execute().observeForever(seen::add);
        idleUntil(seen, 2);
        assertEquals(2, seen.size());
        // The serial and parallel tasks may finish in either order, so the success is picked by
        // its state rather than its position.
        CallData<String> ok = seen.get(0).isSuccess() ? seen.get(0) : seen.get(1);
        CallData<String> failed = seen.get(0).isSuccess() ? seen.get(1) : seen.get(0);
        assertEquals("saved 3 records", ok.getData());
        assertTrue(failed.isError());
        assertEquals("disk full", failed.getThrowable().getMessage());

        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch started = new CountDownLatch(1);
        // started proves the body is running before cancel is called, and release holds it running
        // until then, so the cancellation hits a task in flight.
        TaskHandle<String> slow = AsyncTasks.executeSerial(() -> {
            started.countDown();
            release.await(60, TimeUnit.SECONDS);
            return "late";
        });
        LiveData<CallData<String>> result = slow.execute();
        assertTrue(started.await(60, TimeUnit.SECONDS));
        assertTrue(slow.cancel());
        assertFalse(slow.cancel());
        release.countDown();
        // The pause gives the worker time to return and post, and idling the main looper runs
        // anything posted. A null value afterwards therefore means nothing was delivered.
        Thread.sleep(100);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(slow.isCanceled());
        assertEquals(null, result.getValue());
    }

}
