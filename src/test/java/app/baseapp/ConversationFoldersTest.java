/*
 * Checks ConversationFolderDao and ConversationItemDao against a NoticeDatabase that holds the
 * folder and item tables. The test installs a signed-in account and resets the database and DAO
 * singletons. It then saves folders and conversations, updates them by id, and clears read ones
 * inside and outside folders. Finally it changes the account's uid to show that rows are scoped to
 * it, so the account must be set before either DAO is used.
 */
package app.baseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.chat.limit.ConversationFolderDao;
import app.chat.limit.ConversationFolderTable;
import app.chat.limit.ConversationItemDao;
import app.chat.limit.ConversationItemTable;
import app.database.DatabaseManager;
import app.database.NoticeDatabase;

import com.elnoren.mobile.chat.bean.ConversationFolder;
import com.elnoren.mobile.chat.bean.ConversationItem;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Chat conversation folders: folders and the conversations filed in them, kept per signed-in account. */
@RunWith(RobolectricTestRunner.class)
public class ConversationFoldersTest {

    /**
     * Builds a conversation of type 1 in a given folder; status 1 marks the rows that the
     * read-deleting methods below remove.
     */
    private static ConversationItem item(String id, String folderId, int status) {
        ConversationItem item = new ConversationItem();
        item.setId(id);
        item.setType(1);
        item.setFolderId(folderId);
        item.setStatus(status);
        return item;
    }

    /**
     * Builds a folder with only an id and a name.
     */
    private static ConversationFolder folder(String id, String name) {
        ConversationFolder folder = new ConversationFolder();
        folder.setId(id);
        folder.setName(name);
        return folder;
    }

    @Test
    public void conversationsAreFiledPerAccountAndReadOnesCleared() {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager.createInstance(app, null);
        Account account = new Account();
        account.setUid("5001");
        account.setPuid("5001");
        AccountManager.getInstance().account = account;
        DatabaseManager.DEFAULT_VERSION = 1; // DbConfig's DB_VERSION sets it in the app
        NoticeDatabase.instance = null; // each test has its own application
        NoticeDatabase.getInstance(app).init("elnoren_conversation.db",
                new Class[]{ConversationFolderTable.class, ConversationItemTable.class});
        // The DAO singletons are cleared as well, so that they are rebuilt over the fresh
        // database.
        ConversationFolderDao.instance = null;
        ConversationItemDao.instance = null;
        ConversationFolderDao folders = ConversationFolderDao.getInstance(app);
        ConversationItemDao items = ConversationItemDao.getInstance(app);

        assertTrue(folders.save(folder("f1", "Classes")));
        assertTrue(folders.save(folder("f1", "My classes"))); // same id: renamed, not added
        assertEquals(1, folders.getAll().size());
        assertTrue(folders.existsByName("My classes"));

        // c1 and c2 sit in folder f1, while folderId "0" is what places c3 outside the folders.
        assertTrue(items.saveAll(Arrays.asList(item("c1", "f1", 1), item("c2", "f1", 0), item("c3", "0", 1))));
        assertTrue(items.saveAll(Arrays.asList(item("c2", "f1", 1)))); // known conversation: updated
        assertEquals(1, items.getByIdAndType("c2", 1).getStatus());
        // c1 and the updated c2 both have status 1 in f1, so both are removed and only c3 remains.
        assertTrue(items.deleteReadInFolders());
        assertNull(items.getByIdAndType("c1", 1));
        assertEquals(1, items.getAll().size()); // c3 is outside the folders
        // This removes c3, which has status 1 and folderId "0", leaving no rows.
        assertTrue(items.deleteReadOutsideFolders());
        assertTrue(items.getAll().isEmpty());

        // c4 is saved with status 0 in f1 under uid 5001, before the account switch.
        items.save(item("c4", "f1", 0));
        account.setUid("5002"); // another account sees neither the folder nor the conversation
        // Here the uid, not the puid, scopes these tables, so lookups by id miss a row that does
        // exist.
        assertFalse(items.existsByIdAndType("c4", 1));
        assertFalse(folders.exist("f1"));
        assertTrue(folders.getAll().isEmpty());
    }
}
