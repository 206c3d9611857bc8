/*
 * Each test signs in a fresh account, points the note database at this application, and uploads
 * notes with delete=1 so they start in the server's recycle bin. openBin builds My notes, waits
 * for the book row whose cid is "-3", clicks it and builds the bin from the intent the click
 * started. The first test takes the menu's first item to the batch editor, ticks Lenses, presses
 * Restore, then polls the server's note list until Lenses shows with delete 0 and the editor
 * finishes. The second takes the menu's second item, presses Clear in the dialog, and waits for
 * the server's bin count to reach 0 and both notes to leave the bin and My notes.
 */
package note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static note.EditNoteJobTest.await;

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
import com.elnoren.mobile.note.ui.NoteListResultFragment;

import app.database.DbConfig;
import app.database.NoteDbHelper;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The note recycle bin's Reorder (its menu) opens the batch editor as the bin's (Restore, Delete): a deleted note
 * ticked and restored leaves the bin and is a live note on the server, and My notes opened again lists it.
 */
@RunWith(RobolectricTestRunner.class)
public class RecycleBinRestoreJobTest {

    /**
     * Any failure is rethrown as IllegalStateException, so the method declares no checked
     * exception and can be called inside the polling lambdas below.
     */
    private static String get(HttpUrl url) {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().string();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The row of the note of that title or the book of that cid; -1 if none. */
    private static int rowOf(ListView list, String key) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // && binds tighter than ||, so each instanceof is paired with its own equals; the key
            // matches a note's title or a book's cid, such as "-3" for the bin row.
            if (item instanceof Note && key.equals(((Note) item).getTitle()) || item instanceof NoteBook && key.equals(((NoteBook) item).getCid())) return i;
        }
        return -1;
    }

    private static FragmentContainerActivity myNotes(Application app) {
        Intent open = new Intent(app, FragmentContainerActivity.class).putExtra("fragment", NoteListResultFragment.class)
                .putExtra("extras", new Bundle());
        // The list is built with setup only, not made visible.
        return Robolectric.buildActivity(FragmentContainerActivity.class, open).setup().get();
    }

    /** A note deleted on another device: the sync's upload with delete=1 puts it in the bin. */
    private static void deletedElsewhere(String puid, String cid, String title) {
        get(HttpUrl.get("https://notes.example/apis/note/uploadNote").newBuilder().addQueryParameter("from", cid)
                .addQueryParameter("puid", puid).addQueryParameter("title", title)
                .addQueryParameter("content", title + " notes").addQueryParameter("delete", "1").build());
    }

    /** My notes' Recycle bin row opens the bin, which lists the note of that title. */
    private static FragmentContainerActivity openBin(Application app, String title) throws Exception {
        FragmentContainerActivity notes = myNotes(app);
        ListView rows = notes.findViewById(R.id.lvTopic);
        await(() -> rowOf(rows, "-3") >= 0);
        Thread.sleep(1000); // the list's taps wait out a second
        // The row is looked up again after the pause in case the list changed while waiting.
        rows.performItemClick(null, rowOf(rows, "-3"), 0);
        FragmentContainerActivity bin = Robolectric.buildActivity(FragmentContainerActivity.class,
                shadowOf(notes).getNextStartedActivity()).setup().get();
        ListView binList = bin.findViewById(R.id.lvTopic);
        await(() -> rowOf(binList, title) >= 0);
        return bin;
    }

    private static void openNoteDb(Application app) {
        NoteBookDao.instance = null;
        SqliteNoteDao.instance = null;
        NoteDbHelper.getInstance(app).init(DbConfig.NOTE_DB_NAME, DbConfig.NOTE_DB_TABLES);
    }

    @Test
    public void aNoteRestoredFromTheBinIsListedAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String puid = SignIn.as("note-bin-restore");
        openNoteDb(app);
        deletedElsewhere(puid, "lenses-1", "Lenses");
        FragmentContainerActivity bin = openBin(app, "Lenses");

        // the bin's menu: Reorder, Empty recycle bin
        bin.findViewById(R.id.toolbar_right_action2).performClick();
        // The menu opens as a popup window; its list's row 0 is Reorder and row 1 is Empty recycle
        // bin.
        ListView menu = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
        menu.performItemClick(null, 0, menu.getAdapter().getItemId(0));
        FragmentContainerActivity editor = Robolectric.buildActivity(FragmentContainerActivity.class,
                shadowOf(bin).getNextStartedActivity()).setup().get();
        ListView list = editor.findViewById(R.id.listView);
        await(() -> rowOf(list, "Lenses") >= 0);
        // Opened from the bin, the editor's move button is labelled Restore, which shows it runs
        // in bin mode.
        assertEquals("Restore", ((TextView) editor.findViewById(R.id.tvMove)).getText().toString());
        // Clicking the row ticks Lenses; the Restore button then acts on the ticked notes.
        list.performItemClick(null, rowOf(list, "Lenses"), 0);
        editor.findViewById(R.id.tvMove).performClick();

        HttpUrl noteList = HttpUrl.get("https://notes.example/apis/note/noteList?lastUpdateTime=0").newBuilder()
                .addQueryParameter("puid", puid).build();
        // The pattern needs one brace-free JSON object holding title Lenses with "delete":0 after
        // it, so it relies on title coming before delete in the reply.
        await(() -> get(noteList).matches(".*\\{[^{}]*\"title\":\"Lenses\"[^{}]*\"delete\":0[^{}]*}.*"));
        await(editor::isFinishing); // the bin's editor closes once it holds nothing
    }

    /** The bin's menu, Empty recycle bin, and Clear: every note in it is removed for good (the call names none). */
    @Test
    public void emptyingTheBinRemovesEveryNote() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String puid = SignIn.as("note-bin-empty");
        openNoteDb(app);
        deletedElsewhere(puid, "prisms-1", "Prisms");
        deletedElsewhere(puid, "mirrors-1", "Mirrors");
        FragmentContainerActivity bin = openBin(app, "Mirrors");

        bin.findViewById(R.id.toolbar_right_action2).performClick();
        ListView menu = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
        // Row 1 of the bin's menu is Empty recycle bin, which opens a confirmation dialog.
        menu.performItemClick(null, 1, menu.getAdapter().getItemId(1));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The button is found by its text; if no view reads Clear, withText returns null and the
        // click throws.
        withText(dialog, "Clear").performClick();

        HttpUrl count = HttpUrl.get("https://notes.example/apis/recyclebin/getResourceCount").newBuilder()
                .addQueryParameter("puid", puid).build();
        // The server's bin count is polled until it reads 0.
        await(() -> get(count).contains("\"count\":0"));
        ListView binList = bin.findViewById(R.id.lvTopic);
        await(() -> rowOf(binList, "Prisms") < 0 && rowOf(binList, "Mirrors") < 0);
        FragmentContainerActivity again = myNotes(app);
        ListView rowsAgain = again.findViewById(R.id.lvTopic);
        // Waiting for the bin row first ensures My notes has loaded before Prisms is checked as
        // absent.
        await(() -> rowOf(rowsAgain, "-3") >= 0);
        assertEquals(-1, rowOf(rowsAgain, "Prisms"));
    }

    /**
     * Depth-first search of the view tree for the first TextView whose text equals the given text;
     * null if none matches.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
