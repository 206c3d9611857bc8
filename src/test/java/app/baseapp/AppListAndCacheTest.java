/*
 * Checks AppJsonParser.parseAppList against a small JSON list, and checks how TimedCache trims
 * itself. The list mixes an entry with no cataid, a catalogued web app whose wfwUnitConfig and
 * otherConfig are JSON strings nested inside the JSON, and a plain catalogued app. Unparsable
 * input must give an empty list rather than throw.
 */
package app.baseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.launch.AppJsonParser;
import app.launch.TimedCache;

import com.elnoren.mobile.app.AppInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app list parser (home apps, RSS details, resource bridge) and the trimmed cache the chat caches extend. */
@RunWith(RobolectricTestRunner.class)
public class AppListAndCacheTest {

    @Test
    public void appListKeepsCataloguedEntriesAndReadsTheirConfig() {
        String json = "[{\"appid\":\"x\",\"appname\":\"No catalogue\"},"
                + "{\"cataid\":100000001,\"aid\":\"7\",\"appname\":\"Library\",\"appurl\":\"https://lib.ananas.example/\","
                + "\"isWebapp\":3,\"needLogin\":1,\"wfwUnitConfig\":\"{\\\"wfwfid\\\":\\\"42\\\",\\\"wfwUnitName\\\":\\\"Main campus\\\"}\","
                + "\"otherConfig\":\"{\\\"appmsg\\\":\\\"Borrow books\\\",\\\"author\\\":\\\"Ann\\\",\\\"level\\\":\\\"2\\\"}\"},"
                + "{\"cataid\":5,\"appname\":\"Notes\",\"isWebapp\":0,\"otherConfig\":\"{\\\"level\\\":9}\"}]";
        List<AppInfo> apps = AppJsonParser.parseAppList(json);
        // The count is 2, not 3, because the first entry has no cataid and is dropped.
        assertEquals(2, apps.size());
        AppInfo library = apps.get(0);
        assertEquals("100000001", library.getCataId());
        // The library's isWebapp of 3 is expected back as resource type 10, while the notes
        // entry's 0 stays 0.
        assertEquals(10, library.getResourceType());
        assertEquals("Borrow books", library.getMsg());
        assertEquals(2, library.getLevel());
        assertEquals("Main campus", library.getWfwUnitConfig().getWfwUnitName());
        AppInfo notes = apps.get(1);
        assertEquals(0, notes.getResourceType());
        assertEquals(0, notes.getLevel()); // the level counts for that one catalogue only
        assertNull(notes.getWfwUnitConfig());
        assertTrue(AppJsonParser.parseAppList("{not a list").isEmpty());
    }

    @Test
    public void fullCacheDropsTheLeastRecentlyUsedDownToItsKeepSize() throws Exception {
        // TimedCache is built through an empty anonymous subclass. With capacity 3 and keep size
        // 2, putting a fourth entry trims the cache back to two.
        TimedCache<String, Integer> cache = new TimedCache<String, Integer>(3, 2) {
        };
        cache.put("a", 1);
        // The sleeps give each access a distinct time, so the least-recently-used order cannot
        // tie.
        Thread.sleep(5);
        cache.put("b", 2);
        Thread.sleep(5);
        cache.put("c", 3);
        Thread.sleep(5);
        assertEquals(Integer.valueOf(1), cache.get("a")); // reading it keeps it fresh
        Thread.sleep(5);
        cache.put("d", 4);
        // Once a has been read, b and c are the two oldest, so adding d drops both and leaves a
        // and d.
        assertNull(cache.get("b"));
        assertNull(cache.get("c"));
        assertEquals(Integer.valueOf(1), cache.get("a"));
        assertEquals(Integer.valueOf(4), cache.get("d"));
        try {
            new TimedCache<String, Integer>(2, 2) {
            };
            // Reached only if the constructor accepts a keep size equal to the capacity. The
            // expected RuntimeException skips this line.
            throw new AssertionError("a keep size as big as the cache is refused");
        } catch (RuntimeException expected) {
        }
    }
}
