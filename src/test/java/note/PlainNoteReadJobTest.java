/*
 * Signs in a fresh account, points the note database at this application, and uploads a note
 * titled Lenses straight to the server with no rich text. A full sync and resetIfLoggedIn must
 * bring it into SqliteNoteDao. My notes is then built as NoteListResultFragment inside
 * FragmentContainerActivity, the Lenses row is clicked, and ShowNoteActivity is built from the
 * intent the click started. The test waits for the reader's fragment to hold the note info with
 * its header attached, idles the main looper, then checks the content and that the reader is not
 * finishing.
 */
package note;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static note.EditNoteJobTest.await;
import static note.EditNoteJobTest.get;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import com.elnoren.library.app.FragmentContainerActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.manager.NoteDataManager;
import com.elnoren.mobile.note.ui.NoteListResultFragment;
import com.elnoren.mobile.note.ui.ShowNoteActivity;

import java.time.Duration;
import java.util.UUID;

import app.database.DbConfig;
import app.database.NoteDbHelper;
import okhttp3.HttpUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Reading a plain note (no rich text, as the native editor writes one): My notes' row opens it in the reader, which
 * draws it from the server without its page's editor and stays open.
 */
@RunWith(RobolectricTestRunner.class)
public class PlainNoteReadJobTest {

    @Test
    public void myNotesOpensAPlainNoteInTheReader() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // SignIn.as returns the puid the upload below uses as the note's owner.
        String puid = SignIn.as("note-plain-reader");
        NoteBookDao.instance = null;
        SqliteNoteDao.instance = null;
        NoteDbHelper.getInstance(app).init(DbConfig.NOTE_DB_NAME, DbConfig.NOTE_DB_TABLES);
        get(HttpUrl.get("https://notes.example/apis/note/uploadNote").newBuilder() // written on another device, no rich text
                .addQueryParameter("puid", puid).addQueryParameter("from", UUID.randomUUID().toString())
                .addQueryParameter("title", "Lenses").addQueryParameter("content", "Convex lenses converge light").build().toString());
        NoteDataManager.getInstance(app).syncAllNoteData();
        NoteDataManager.getInstance(app).resetIfLoggedIn();
        await(() -> SqliteNoteDao.getInstance(app).getAllNotes().stream().anyMatch(n -> "Lenses".equals(n.getTitle()))); // synced to the device

        Intent open = new Intent(app, FragmentContainerActivity.class).putExtra("fragment", NoteListResultFragment.class)
                .putExtra("extras", new Bundle());
        FragmentContainerActivity myNotes = Robolectric.buildActivity(FragmentContainerActivity.class, open).setup().visible().get();
        ListView list = myNotes.findViewById(R.id.lvTopic);
        // A one-element array lets the lambda record the row; -1 means no Lenses row yet.
        int[] row = {-1};
        await(() -> {
            // The adapter is null until the list has loaded, so each pass checks it before reading
            // rows.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof Note && "Lenses".equals(((Note) item).getTitle())) row[0] = i;
            }
            return row[0] >= 0;
        });
        // The row index is given as both position and id; no row view is passed.
        list.performItemClick(null, row[0], row[0]);
        // The click only records a started intent, so the reader activity is built from that
        // intent here.
        ShowNoteActivity reader = Robolectric.buildActivity(ShowNoteActivity.class, shadowOf(myNotes).getNextStartedActivity()).setup().visible().get();
        await(() -> reader.fragmentNew2.noteInfo != null && reader.fragmentNew2.headerAttached); // read from the server, then drawn
        // Two seconds of main-looper time let the tasks posted after the first draw run before the
        // content is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the device's copy and the server's both drawn
        assertTrue(String.valueOf(reader.fragmentNew2.noteInfo.getContent()).contains("Convex lenses converge light"));
        assertFalse(reader.isFinishing());
    }
}
