/*
 * Saves failed user events, asks the upload to send them, and reads back from the server at
 * backend.local what it holds for that user. An accepted upload empties local storage. With the
 * signature key swapped the upload is refused and the event stays stored. The upload reports back
 * on the main looper, so the test idles that looper while it polls.
 */
package com.elnoren.monitor;

import static org.junit.Assert.*;

import com.elnoren.monitor.api.MonitorApi;
import com.elnoren.monitor.bean.UserEvent;
import com.elnoren.monitor.utils.SignatureUtils;
import com.elnoren.monitor.utils.UserEventUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.monitor.MonitorManager;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Saved user events go to the telemetry server; a refused upload keeps them for the next try. */
@RunWith(RobolectricTestRunner.class)
public class UserEventUploadTest {

    /**
     * Fetches, as a string, the events the server holds for one user id.
     */
    private static String held(String uid) throws Exception {
        Request request = new Request.Builder().url("http://backend.local/monitor/events?uid=" + uid).build();
        return new OkHttpClient().newCall(request).execute().body().string();
    }

    /**
     * Stores one event for the user as a failed event, which is where the upload reads its work
     * from.
     */
    private static void save(String uid, String eventId) {
        Map<String, List<UserEvent>> events = new HashMap<>();
        List<UserEvent> list = new ArrayList<>();
        list.add(new UserEvent(eventId, "note-forward", System.currentTimeMillis(), null));
        events.put(uid, list);
        UserEventUtils.saveFailedUserEvents(events);
    }

    /** Waits for the upload's callback, which comes back on the main looper. */
    private static void awaitUpload(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Polls for up to 60 seconds, sleeping 50 ms between checks and running queued main-looper
        // tasks each round; on timeout it just returns and the assertions that follow report the
        // failure.
        for (long end = System.nanoTime() + 60_000_000_000L; !done.call() && System.nanoTime() < end; ) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void savedEventsAreUploadedAndARefusedUploadKeepsThem() throws Exception {
        MonitorManager.init(RuntimeEnvironment.getApplication());

        save("u-77", "3025");
        MonitorApi.uploadUserEvents();
        awaitUpload(() -> held("u-77").contains("3025"));
        assertTrue(held("u-77").contains("\"eventId\":\"3025\""));
        // After an accepted upload no saved events are left.
        assertTrue(UserEventUtils.loadSavedUserEvents().isEmpty());

        // The key is static, so it is kept here and put back in finally, leaving later tests with
        // the right key.
        String key = SignatureUtils.secretKey;
        SignatureUtils.secretKey = "not-the-shared-secret";
        try {
            save("u-77", "3027");
            MonitorApi.uploadUserEvents();
            // Waits until the refused event is written back to storage.
            awaitUpload(() -> UserEventUtils.loadSavedUserEvents().containsKey("u-77"));
        } finally {
            SignatureUtils.secretKey = key;
        }
        assertFalse(held("u-77").contains("3027"));
        // The refused event is kept as it was, ready for the next try.
        assertEquals("3027", UserEventUtils.loadSavedUserEvents().get("u-77").get(0).eventId);
    }
}
