/*
 * Robolectric tests for the book sync record store and the helpers behind the WiFi transfer page.
 * The first test stores three records that share one key but differ in uid or source. It checks
 * that update, find and delete pick a record by uid, source and key together, and that deleting by
 * uid leaves other users' records alone. The second test checks IP text built from a packed int,
 * file size text and percent-encoding of a path.
 */
package features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elnoren.bookshelf.dao.BookSync;
import com.elnoren.bookshelf.dao.BookSyncDao;
import com.elnoren.bookshelf.wifi.util.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    /**
     * Builds a record from the five fields the test varies, so each insert differs only where the
     * test means it to.
     */
    private static BookSync sync(String uid, int source, String key, int operate, String content) {
        BookSync sync = new BookSync();
        sync.setUid(uid);
        sync.setSource(source);
        sync.setKey(key);
        sync.setOperate(operate);
        sync.setContent(content);
        return sync;
    }

    @Test
    public void shelfSyncRecordsAreKeptPerUserAndUpdatedInPlace() {
        BookSyncDao dao = new BookSyncDao(RuntimeEnvironment.getApplication());
        dao.insertBookSync(sync("reader1", 1, "ssid-100", 1, "{\"title\":\"Optics\"}"));
        dao.insertBookSync(sync("reader1", 2, "ssid-100", 1, "{\"title\":\"Optics (cloud)\"}"));
        dao.insertBookSync(sync("reader2", 1, "ssid-100", 1, "{}"));

        // The update matches on uid, source and key, so only the source 1 record of reader1
        // changes and the count is 1. The source 2 record keeps operate 1, as checked below.
        assertEquals(1, dao.updateBookSync(sync("reader1", 1, "ssid-100", 3, "{\"title\":\"Optics\",\"deleted\":1}")));
        BookSync found = dao.findBookSync("reader1", 1, "ssid-100");
        assertEquals(3, found.getOperate());
        assertEquals("{\"title\":\"Optics\",\"deleted\":1}", found.getContent());
        assertEquals(1, dao.findBookSync("reader1", 2, "ssid-100").getOperate());
        assertEquals(2, dao.listBookSyncsByUid("reader1").size());

        assertEquals(1, dao.deleteBookSync(found));
        assertNull(dao.findBookSync("reader1", 1, "ssid-100"));
        // After the delete above, reader1 has only its source 2 record left, so deleting by uid
        // removes 1, and reader2's record is the single one remaining.
        assertEquals(1, dao.deleteBookSyncsByUid("reader1"));
        assertEquals(1, dao.listAllBookSyncs().size());
        assertEquals("reader2", dao.listAllBookSyncs().get(0).getUid());
    }

    @Test
    public void wifiTransferPageShowsTheAddressSizesAndFileLinks() {
        // 192.168.1.23 as WifiInfo gives it (lowest byte first)
        int ip = 192 | 168 << 8 | 1 << 16 | 23 << 24;
        assertEquals("192.168.1.23", CommonUtil.intToIp(ip));
        // The prefix keeps the first three octets and the trailing dot, the part shared by
        // addresses on the same subnet.
        assertEquals("192.168.1.", CommonUtil.intToIpPrefix(ip));
        assertEquals("512.00B", CommonUtil.formatFileSize(512));
        // 1536 * 1024 = 1572864 bytes, and 1572864 / 1024 / 1024 = 1.5, shown with two decimals
        // and an M suffix.
        assertEquals("1.50M", CommonUtil.formatFileSize(1536 * 1024));
        // The space and the non-ASCII character are percent-encoded, while the slashes and the dot
        // are left as they are.
        assertEquals("/books/My%20Book%E4%B9%A6.epub", CommonUtil.encodeUri("/books/My Book书.epub"));
    }
}
