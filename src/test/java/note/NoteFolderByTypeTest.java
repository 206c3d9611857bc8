/*
 * Signs in, resets the notebook DAO and opens the note database. It then opens the web search
 * screen through its own starter and gives its WebAppViewerFragment the
 * CLIENT_OPEN_NOTE_FOLDER_BYTYPE protocol with type 1. After waiting up to a minute for the screen
 * to start an activity, it checks that the started activity is ShareNoteListActivity. That intent
 * must carry a NoteBook named "Notes" that the DAO now holds under its cid.
 */
package note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.ui.ShareNoteListActivity;
import com.elnoren.mobile.study.home.mainpage2.MainWebSearchActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;

import java.time.Duration;

import app.database.DbConfig;
import app.database.NoteDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A page's CLIENT_OPEN_NOTE_FOLDER_BYTYPE: the app asks the notes server for the account's book of that type
 * (NoteBookApi.getNoteBook, noteyd's getFixedNotebook), keeps it and opens its list.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteFolderByTypeTest {

    @Test
    public void thePageOpensTheAccountsBookOfItsType() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignIn.as("book-bytype");
        NoteBookDao.instance = null;
        // The DAO reads and writes the note database, so its tables must exist before the book
        // from the server is stored.
        NoteDbHelper.getInstance(app).init(DbConfig.NOTE_DB_NAME, DbConfig.NOTE_DB_TABLES);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        MainWebSearchActivity.openSearch(home, "Search", "https://m.portal.example/mobile/searchbox");
        // The screen is built from the intent that openSearch recorded on the plain home activity.
        MainWebSearchActivity screen = Robolectric.buildActivity(MainWebSearchActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        WebAppViewerFragment search = screen.fragment;
        // dispatchProtocol returns true when the fragment handles the name. The book itself
        // arrives later, after the server answers.
        assertTrue(search.dispatchProtocol("CLIENT_OPEN_NOTE_FOLDER_BYTYPE", "{\"type\":1}"));
        // peekNextStartedActivity leaves the intent in the queue, so getNextStartedActivity below
        // still finds it.
        for (long end = System.nanoTime() + 60_000_000_000L; shadowOf(screen).peekNextStartedActivity() == null && System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(ShareNoteListActivity.class.getName(), opened.getComponent().getClassName());
        NoteBook book = opened.getParcelableExtra("noteBook");
        assertEquals("Notes", book.getName());
        // This check passes only if the book was stored locally, not just passed along in the
        // intent.
        assertNotNull(NoteBookDao.getInstance(app).getByLocalId(book.getCid()));
        screen.finish();
    }
}
