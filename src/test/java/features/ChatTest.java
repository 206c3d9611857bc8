/*
 * Exercises two chat stores. The send-limit table holds one JSON row per unit id, and a later
 * insert for the same id replaces the earlier row. The attachment cache trims itself once it holds
 * more than a hundred messages.
 */
package features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.util.AttachmentCache;

import com.elnoren.mobile.chat.bean.LimiteSendTypeData;
import com.elnoren.mobile.chat.dao.LimiteSendTypeDatabase;

import app.chat.limit.LimiteSendTypeDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Test
    public void sendLimitsAreStoredOncePerUnit() {
        LimiteSendTypeDatabase db = LimiteSendTypeDatabase.buildDatabase(RuntimeEnvironment.getApplication());
        LimiteSendTypeDao dao = db.getDao();
        LimiteSendTypeData first = new LimiteSendTypeData();
        first.setFid("1001");
        first.setJson("{\"unitLimit\":1,\"warningUrl\":\"https://a.example/w\"}");
        dao.insert(first);
        LimiteSendTypeData newer = new LimiteSendTypeData();
        newer.setFid("1001");
        newer.setJson("{\"unitLimit\":0}");
        // This is the same fid as the first row, so the insert must replace that row rather than
        // add a second one; queryByFid then returns the newer JSON.
        dao.insert(newer);

        assertEquals("{\"unitLimit\":0}", dao.queryByFid("1001").getJson());
        // A fid that was never inserted yields null, not an empty row.
        assertNull(dao.queryByFid("2002"));
        db.close();
    }

    @Test
    public void messageAttachmentCacheDropsTheSixtyLeastRecentPastAHundred() throws InterruptedException {
        AttachmentCache cache = new AttachmentCache();
        for (int i = 0; i < 100; i++) {
            cache.put("msg-" + i, new Attachment());
            // The sleeps give each put a distinct time, and the recency order checked below
            // depends on that.
            Thread.sleep(3);
        }
        cache.put("msg-0", new Attachment()); // updated again: now the most recent
        Thread.sleep(3);
        // Re-putting an existing key refreshes it without adding an entry, so the cache still
        // holds exactly 100 entries.
        assertEquals(100, cache.entries.size());
        cache.put("msg-100", new Attachment());
        // The 101st entry crosses the limit and the 60 least recent are dropped: msg-1 to msg-60,
        // because msg-0 was refreshed. That leaves 101 - 60 = 41 entries: msg-0, msg-61 to msg-99
        // (39 entries) and msg-100.
        assertEquals(41, cache.entries.size());
        assertNotNull(cache.getAttachment("msg-0"));
        assertNull(cache.getAttachment("msg-60"));
        assertNotNull(cache.getAttachment("msg-61"));
        assertNotNull(cache.getAttachment("msg-100"));
    }
}
