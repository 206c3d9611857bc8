/*
 * Checks the preload cache's versioning, merging and expiry through its public calls, each run on
 * a worker thread by offMain. Notes are stored as the JSON string that answer builds, keyed by
 * note id, with a version beside each one. updateIfNewer is expected to merge on an equal version,
 * replace on a higher one and return false on a lower one. deleteExpired takes a wall-clock
 * cutoff, so saves made before and after that moment split the notes into dropped and kept.
 */
package webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.webapp.preload.persistence.PreloadCache;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/** The notes kept for preloading (PreloadCache over its Room table): versions, merging and expiry. */
@RunWith(RobolectricTestRunner.class)
public class PreloadCacheTest {

    @Before
    public void init() {
        // The cache singleton is reached after the lifecycle manager has its application, so this
        // runs before each test calls getInstance.
        AppLifecycleManager.initInstance(RuntimeEnvironment.getApplication());
    }

    /** The cache is used off the main thread, as the preload tasks use it. */
    private static <T> T offMain(java.util.concurrent.Callable<T> work) throws Exception {
        // Atomic references carry the result and any exception from the worker thread back to the
        // test thread, where join makes both visible.
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        Thread thread = new Thread(() -> {
            try {
                result.set(work.call());
            } catch (Exception e) {
                error.set(e);
            }
        });
        thread.start();
        // join blocks until the work ends, so each cache call finishes before the next line runs
        // and every assertion sees the write before it.
        thread.join();
        if (error.get() != null) {
            // Rethrowing makes a failure inside the cache fail the test instead of being lost on
            // the worker thread.
            throw error.get();
        }
        return result.get();
    }

    /**
     * Builds a server-style answer with result 1 and a data object whose rtf_content wraps content
     * in a paragraph. For example, answer(3, "first body", "Old title") gives rtf_content
     * "<p>first body</p>", and the merge check below expects that value to survive.
     */
    private static String answer(int version, String content, String title) throws Exception {
        return new JSONObject().put("result", 1).put("data", new JSONObject().put("version", version)
                .put("content", content).put("rtf_content", "<p>" + content + "</p>").put("title", title)).toString();
    }

    @Test
    public void aNewerVersionReplacesTheNoteAndTheSameVersionKeepsTheCachedBody() throws Exception {
        PreloadCache cache = PreloadCache.getInstance();
        // A fresh store holds nothing for n1, so this null also shows that no entry has come in
        // from another test.
        assertNull(offMain(() -> cache.getPreloadNote("n1")));
        assertTrue(offMain(() -> cache.saveNote("n1", answer(3, "first body", "Old title"), 3)));
        assertEquals(3, (int) offMain(() -> cache.getVersion("n1")));

        // same version: the new answer is kept with the cached body
        offMain(() -> cache.updateIfNewer("n1", 3, answer(3, "", "New title"), 3));
        // The same-version answer had an empty content and a new title, so the merged note takes
        // the new title but keeps both bodies saved with version 3.
        JSONObject data = new JSONObject(offMain(() -> cache.getPreloadNote("n1")).getData()).getJSONObject("data");
        assertEquals("New title", data.getString("title"));
        assertEquals("first body", data.getString("content"));
        assertEquals("<p>first body</p>", data.getString("rtf_content"));

        // newer version: replaced whole
        offMain(() -> cache.updateIfNewer("n1", 3, answer(4, "second body", "Newest"), 4));
        assertEquals(4, (int) offMain(() -> cache.getVersion("n1")));
        data = new JSONObject(offMain(() -> cache.getPreloadNote("n1")).getData()).getJSONObject("data");
        assertEquals("second body", data.getString("content"));

        // an older version changes nothing
        assertFalse(offMain(() -> cache.updateIfNewer("n1", 4, answer(2, "stale", "Stale"), 2)));
        assertEquals(4, (int) offMain(() -> cache.getVersion("n1")));
    }

    @Test
    public void expiredNotesAreDroppedAndDeletedOnesAreGone() throws Exception {
        PreloadCache cache = PreloadCache.getInstance();
        offMain(() -> cache.saveNote("old", answer(1, "a", "A"), 1));
        offMain(() -> cache.saveNote("kept", answer(1, "b", "B"), 1));
        // The 5 ms sleep puts the cutoff strictly after both first saves on a millisecond clock,
        // so "old" falls before it.
        Thread.sleep(5);
        long cutoff = System.currentTimeMillis();
        // Saving "kept" again after the cutoff is what the test relies on to keep it, and version
        // 2 read back shows this later save is the one that stayed.
        offMain(() -> cache.saveNote("kept", answer(2, "b2", "B"), 2));
        offMain(() -> {
            // deleteExpired's result is not used, so the lambda returns null to fit Callable.
            cache.deleteExpired(cutoff);
            return null;
        });
        assertNull(offMain(() -> cache.getPreloadNote("old")));
        assertEquals(2, (int) offMain(() -> cache.getVersion("kept")));

        offMain(() -> {
            // deleteNote removes the note whatever its age, unlike the cutoff-based drop above.
            cache.deleteNote("kept");
            return null;
        });
        assertNull(offMain(() -> cache.getPreloadNote("kept")));
    }
}
