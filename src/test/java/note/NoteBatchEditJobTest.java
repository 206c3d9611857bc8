package note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static note.EditNoteJobTest.await;
import static note.EditNoteJobTest.get;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.library.app.FragmentContainerActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.manager.NoteBookSyncManager;
import com.elnoren.mobile.note.manager.NoteDataManager;
import com.elnoren.mobile.note.ui.MoveFolderActivity;
import com.elnoren.mobile.note.ui.NoteBatchEditFragment;
import com.elnoren.mobile.note.ui.NoteListResultFragment;
import com.elnoren.study.account.AccountManager;

import app.database.DbConfig;
import app.database.NoteDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The note list's batch editor (Notebooks, Reorder): a note and a book ticked and deleted; the device's sync sends
 * both to the server, where the note lies in the recycle bin and the book is gone; My notes lists the note no more
 * and its Recycle bin shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteBatchEditJobTest {

    private static void tick(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            String name = item instanceof Note ? ((Note) item).getTitle() : item instanceof NoteBook ? ((NoteBook) item).getName() : null;
            if (title.equals(name)) list.performItemClick(null, i, i);
        }
    }

    /** The row of the note of that title or the book of that cid; -1 if none. */
    private static int rowOf(ListView list, String key) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Note && key.equals(((Note) item).getTitle()) || item instanceof NoteBook && key.equals(((NoteBook) item).getCid())) return i;
        }
        return -1;
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private String puid;
    private String book;

    /** A signed-in account with the book Physics and the note Titration, made on the device and synced. */
    private FragmentContainerActivity batchEditor(String account) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        puid = SignIn.as(account);
        NoteBookDao.instance = null;
        SqliteNoteDao.instance = null;
        NoteDbHelper.getInstance(app).init(DbConfig.NOTE_DB_NAME, DbConfig.NOTE_DB_TABLES);
        NoteBook physics = new NoteBook();
        physics.setName("Physics");
        NoteBookDao.getInstance(app).saveBook(physics);
        book = physics.getCid();
        Note note = new Note();
        note.setTitle("Titration");
        note.setContent("Add the acid drop by drop.");
        note.setEditStatus(3); // new, as the editor saves it
        note.setUserId(AccountManager.getInstance().getAccount().getUid());
        SqliteNoteDao.getInstance(app).saveNote(note);
        NoteDataManager.getInstance(app).syncAllNoteData();
        NoteDataManager.getInstance(app).resetIfLoggedIn();
        await(() -> get(notes()).contains("Titration") && get(books()).contains("Physics"));
        // the books' sync skips a call made while one runs: the editor's delete comes after this one ends
        java.lang.reflect.Field syncing = NoteBookSyncManager.class.getDeclaredField("syncing");
        syncing.setAccessible(true);
        await(() -> {
            try {
                return !syncing.getBoolean(null);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });

        Intent open = new Intent(app, FragmentContainerActivity.class).putExtra("fragment", NoteBatchEditFragment.class)
                .putExtra("extras", new Bundle()); // Reorder at the top of My notes
        FragmentContainerActivity editor = Robolectric.buildActivity(FragmentContainerActivity.class, open).setup().get();
        ListView list = editor.findViewById(R.id.listView);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
        return editor;
    }

    private String notes() {
        return "https://notes.example/apis/note/noteList?puid=" + puid + "&lastUpdateTime=0";
    }

    private String books() {
        return "https://notes.example/apis/note/notebookList?puid=" + puid;
    }

    @Test
    public void aTickedNoteAndBookAreDeletedOnTheServer() throws Exception {
        FragmentContainerActivity editor = batchEditor("note-batch");
        ListView list = editor.findViewById(R.id.listView);
        tick(list, "Titration");
        tick(list, "Physics");
        editor.findViewById(R.id.rl_delete).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        withText(dialog, "Delete").performClick();

        await(() -> get(notes()).matches(".*\\{[^{}]*\"title\":\"Titration\"[^{}]*\"delete\":1[^{}]*}.*"));
        await(() -> get(books()).matches(".*\\{[^{}]*\"name\":\"Physics\"[^{}]*\"deleted\":1[^{}]*}.*"));
        assertTrue(editor.isFinishing()); // nothing left: the editor goes back to the list

        // My notes opened again lists the note no more; its Recycle bin row opens the bin, which lists it
        Application app = RuntimeEnvironment.getApplication();
        Intent open = new Intent(app, FragmentContainerActivity.class).putExtra("fragment", NoteListResultFragment.class)
                .putExtra("extras", new Bundle());
        FragmentContainerActivity myNotes = Robolectric.buildActivity(FragmentContainerActivity.class, open).setup().get();
        ListView rows = myNotes.findViewById(R.id.lvTopic);
        await(() -> rowOf(rows, "-3") >= 0);
        Thread.sleep(1000); // the list's taps wait out a second
        assertEquals(-1, rowOf(rows, "Titration"));
        rows.performItemClick(null, rowOf(rows, "-3"), 0);
        Intent bin = shadowOf(myNotes).getNextStartedActivity();
        ListView binList = Robolectric.buildActivity(FragmentContainerActivity.class, bin).setup().get().findViewById(R.id.lvTopic);
        await(() -> rowOf(binList, "Titration") >= 0);
    }

    @Test
    public void aTickedNoteMovesIntoABook() throws Exception {
        FragmentContainerActivity editor = batchEditor("note-move");
        ListView list = editor.findViewById(R.id.listView);
        tick(list, "Titration");
        editor.findViewById(R.id.rl_move).performClick();
        Intent move = shadowOf(editor).getNextStartedActivity();
        assertEquals(MoveFolderActivity.class.getName(), move.getComponent().getClassName());
        MoveFolderActivity page = Robolectric.buildActivity(MoveFolderActivity.class, move).setup().get();
        ListView books = page.findViewById(R.id.listView);
        await(() -> books.getAdapter() != null && books.getAdapter().getCount() >= 2);
        tick(books, "Physics");

        await(() -> get(notes()).matches(".*\\{[^{}]*\"notebookCid\":\"" + book + "\"[^{}]*\"title\":\"Titration\"[^{}]*}.*"));
    }
}
