package note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.manager.NoteBookSyncManager;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.elnoren.study.account.AccountManager;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import app.database.DbConfig;
import app.database.NoteDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import task.TaskCallback;
import study.FollowTest;

/** Note books: one made on this device is pushed by the note book sync and comes back from the server. */
@RunWith(RobolectricTestRunner.class)
public class NoteBookSyncTest {

    private static void sync(Application app) throws Exception {
        AtomicReference<Object> done = new AtomicReference<>();
        NoteBookSyncManager.getInstance(app).startSync(new TaskCallback<String>() {
            @Override
            public void onComplete(String result) {
                done.set(result);
            }

            @Override
            public void onError(Throwable throwable) {
                done.set(throwable);
            }
        });
        FollowTest.await(() -> done.get() != null);
        assertEquals("true", done.get());
    }

    @Test
    public void aNoteBookMadeHereIsPushedAndComesBackFromTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignIn.as("notebooksync");
        String uid = AccountManager.getInstance().getAccount().getUid();
        Field manager = NoteBookSyncManager.class.getDeclaredField("instance"); // made by an earlier test over its own database
        manager.setAccessible(true);
        manager.set(null, null);
        NoteDbHelper.instance = null; // the note database of this test's application, as the app opens it at start
        NoteBookDao.instance = null;
        NoteDbHelper.getInstance(app).init(DbConfig.NOTE_DB_NAME, DbConfig.NOTE_DB_TABLES);

        NoteBookDao dao = NoteBookDao.getInstance(app);
        NoteBook book = new NoteBook();
        book.setName("Chemistry");
        book.setIntroduce("Lab work, term 2");
        assertEquals(true, dao.saveBook(book));
        String cid = book.getCid();
        assertEquals(3, dao.getByLocalId(cid).getEditStatus()); // waiting to be pushed

        sync(app);
        NoteBook pushed = dao.getByLocalId(cid);
        assertEquals(0, pushed.getEditStatus());
        assertEquals(1, pushed.getVersion());

        // another device: nothing stored locally yet, so the sync brings the server's books
        dao.clearAll();
        SharedPrefsUtils.remove(app, NoteBookSyncManager.NOTEBOOK_LAST_UPDATE_TIME_KEY + uid);
        assertNull(dao.getByLocalId(cid));
        sync(app);
        NoteBook fetched = dao.getByLocalId(cid);
        assertNotNull(fetched);
        assertEquals("Chemistry", fetched.getName());
        assertEquals("Lab work, term 2", fetched.getIntroduce());
    }
}
