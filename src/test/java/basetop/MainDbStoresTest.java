/*
 * Sets up the main database with the NoticeFolderList and DownloadAssistTable tables for an
 * account, then checks two DAOs against it. NoticeFolderDao keeps folders per account puid and
 * updates a folder saved again with the same id. It also lists folders, searches them by name and
 * resets their notice counts. DownloadAssistDao keys books by ssid and updates on a repeated ssid.
 * It finds a book by ssid or dx number and reports whether a delete removed anything.
 */
package basetop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.elnoren.mobile.librarys.bookshelf.BookDownloadAssistInfo;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.database.DatabaseManager;
import notice.db.NoticeFolderDao;
import notice.db.NoticeFolderList;
import download.db.DownloadAssistDao;
import download.db.DownloadAssistTable;

/** Stores of the main database: the notice folders of each account and the book download assistant. */
@RunWith(RobolectricTestRunner.class)
public class MainDbStoresTest {

    /**
     * Kept so a test can switch its puid and see the folder store as another account.
     */
    private Account account;
    private Application app;

    @Before
    public void openMainDatabase() {
        app = RuntimeEnvironment.getApplication();
        // The DAOs read the account installed on the AccountManager singleton, so it is set before
        // the database opens.
        AccountManager.createInstance(app, null);
        account = new Account();
        account.setUid("9001");
        account.setPuid("9001");
        AccountManager.getInstance().account = account;
        // DEFAULT_VERSION and instance2 are static, so they are reset here; clearing instance2
        // makes getInstance2 build a new manager for this test's application.
        DatabaseManager.DEFAULT_VERSION = 1;
        DatabaseManager.instance2 = null; // each test has its own application
        DatabaseManager.getInstance2(app).init("elnoren.db", new Class[]{NoticeFolderList.class, DownloadAssistTable.class});
    }

    private static Folders folder(int id, String name, int order) {
        Folders f = new Folders();
        f.setId(id);
        f.setFolderName(name);
        f.setOrder(order);
        // Every folder starts with 3 notices, so resetNoticeCount has something to clear.
        f.setNoticeCount(3);
        return f;
    }

    @Test
    public void noticeFoldersAreKeptPerAccountInTheirOrder() {
        NoticeFolderDao dao = new NoticeFolderDao(app);
        assertTrue(dao.insertAll(Arrays.asList(folder(1, "Exams", 1), folder(2, "Class 3 news", 5))));
        // Folder 1, now with order 9, is still expected before folder 2 with order 5 in the list
        // below.
        assertTrue(dao.save(folder(1, "Exams 2024", 9))); // same folder: updated, not added

        List<Folders> all = dao.listAll();
        assertEquals(2, dao.countFolders());
        assertEquals("Exams 2024", all.get(0).getFolderName());
        assertEquals("Class 3 news", all.get(1).getFolderName());
        // contains relies on equals, so a folder from a fresh list matches the one picked earlier.
        assertTrue(dao.listAll().contains(all.get(1))); // a folder picked again from a fresh list is the one picked
        assertEquals(1, dao.searchByName("news").size());
        assertTrue(dao.resetNoticeCount());
        // findById takes the id as a string, though the folders were made with int ids.
        assertEquals(0, dao.findById("2").getNoticeCount());

        account.setPuid("9002"); // another account sees none of them
        assertEquals(0, dao.countFolders());
        // Saving folder id 1 under the other account leaves the first account's folder 1
        // untouched, as the next lookup shows.
        assertTrue(dao.save(folder(1, "Mine", 1)));
        account.setPuid("9001");
        assertEquals("Exams 2024", dao.findById("1").getFolderName());
        dao.delete("1");
        assertFalse(dao.existsById(1));
        // Of the two folders, only folder 2 remains after folder 1 is deleted.
        assertEquals(1, dao.countFolders());
    }

    @Test
    public void downloadAssistantFindsABookBySsidOrNumber() {
        DownloadAssistDao dao = new DownloadAssistDao(app);
        // An empty table gives null rather than an empty list.
        assertNull(dao.getAll());
        BookDownloadAssistInfo info = new BookDownloadAssistInfo();
        info.setSsid("12345678");
        info.setDxNumber("000001");
        info.setUnitid("u1");
        info.setExtraInfo("{\"pages\":120}");
        assertTrue(dao.save(info));
        // The same object is changed and saved again. With the ssid unchanged the row is updated,
        // so the old number 000001 is no longer found.
        info.setDxNumber("000002");
        assertTrue(dao.save(info)); // same ssid: updated, not added

        assertEquals(1, dao.getAll().size());
        assertEquals("000002", dao.getBySsid("12345678").getDxNumber());
        assertEquals("12345678", dao.getByDxNumber("000002").getSsid());
        assertFalse(dao.existsByDxNumber("000001"));
        assertTrue(dao.delete("12345678"));
        assertFalse(dao.exist("12345678"));
        // A second delete of the same ssid returns false, since nothing is left to remove.
        assertFalse(dao.delete("12345678"));
    }
}
