/*
 * Signs in, resets the DAOs, stores two local books, and opens the new editor as NoteLauncher
 * starts it. The editor's folder title starts as Root folder. Clicking it starts
 * NoteBookSelectorActivity for a result; the test builds the picker from that intent, clicks the
 * Optics row and hands the picker's result back to the editor. After Done, it feeds the page the
 * answers the save waits for through EditNoteJobTest.answer. It then polls the server's note list
 * until the note appears with Optics's cid as its notebookCid.
 */
package note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static note.EditNoteJobTest.answer;
import static note.EditNoteJobTest.await;
import static note.EditNoteJobTest.get;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.libhtmleditor.ui.CommonHtmlEditorFragment;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.note.ui.NoteBookSelectorActivity;
import com.elnoren.mobile.note.util.NoteLauncher;

import app.database.DbConfig;
import app.database.NoteDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The note editor's folder (its title, Root folder) opens the folder picker, which lists the root and the user's
 * books; the book picked there names the editor and the note saved on Done (the page's answers handed in as its
 * script would) is uploaded into that book.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteFolderPickJobTest {

    @Test
    public void theNoteGoesIntoTheBookPickedForIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String puid = SignIn.as("note-folder-pick");
        NoteBookDao.instance = null;
        SqliteNoteDao.instance = null;
        NoteDbHelper.getInstance(app).init(DbConfig.NOTE_DB_NAME, DbConfig.NOTE_DB_TABLES);
        NoteBook optics = new NoteBook();
        optics.setName("Optics");
        // No cid is set here, so the final check relies on insertBook having given optics one.
        NoteBookDao.getInstance(app).insertBook(optics); // as the folder editor keeps a new book
        NoteBook maths = new NoteBook();
        maths.setName("Maths");
        NoteBookDao.getInstance(app).insertBook(maths);

        Bundle bundle = new Bundle();
        bundle.putBoolean("useNewEditor", true); // as Following's write-note button opens it
        NoteLauncher.launchEditorActivity(app, null, bundle, 0);
        CreateNoteActivity editor = Robolectric.buildActivity(CreateNoteActivity.class, shadowOf(app).getNextStartedActivity()).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        CommonHtmlEditorFragment page = editor.createNoteEditorFragment.editorFragment;
        WebView web = page.webView;
        // The WebView shadow does not load the page, so calling the client's onPageFinished marks
        // the page ready by hand.
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        TextView folder = editor.createNoteEditorFragment.titleView;
        assertEquals("Root folder", folder.getText().toString());

        folder.performClick();
        ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
        // If no recorded start is the picker, picker ends up null and building the selector below
        // throws.
        while (picker != null && !NoteBookSelectorActivity.class.getName().equals(picker.intent.getComponent().getClassName())) {
            picker = shadowOf(editor).getNextStartedActivityForResult(); // past the editor's own start
        }
        NoteBookSelectorActivity selector = Robolectric.buildActivity(NoteBookSelectorActivity.class, picker.intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView books = selector.findViewById(R.id.lvNoteBook);
        int row = -1;
        for (int i = 0; i < books.getAdapter().getCount(); i++) {
            Object book = books.getAdapter().getItem(i);
            if (book instanceof NoteBook && "Optics".equals(((NoteBook) book).getName())) row = i;
        }
        assertTrue(row > 1); // after the search bar and Root folder
        assertTrue(books.getLastVisiblePosition() >= row); // shown on the page, not under empty wait views
        // getChildAt takes a child index, not an adapter position, so using row here is only right
        // while the list starts at its first row.
        books.performItemClick(books.getChildAt(row), row, 0);
        assertTrue(selector.isFinishing());
        // receiveResult delivers the picker's result code and intent to the editor as if the
        // picker had returned.
        shadowOf(editor).receiveResult(picker.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Optics", folder.getText().toString());

        editor.findViewById(R.id.toolbar_right_action2).performClick(); // Done
        // Each answer is JSON text for one script the save sends to the page. String answers carry
        // their own quotes.
        answer(page, "contrastAllData", "false");
        answer(page, "getTitle", "\"Prisms\"");
        answer(page, "getContent", "\"<p>White light splits.</p>\"");
        answer(page, "getText", "\"White light splits.\"");
        answer(page, "getAllAnnex", "\"\"");
        String notes = "https://notes.example/apis/note/noteList?puid=" + puid + "&lastUpdateTime=0";
        // await polls until the note list fetched from the server contains the title.
        await(() -> get(notes).contains("Prisms"));
        // The notebookCid check ties the uploaded note to the picked book rather than the root
        // folder.
        assertTrue(get(notes), get(notes).contains("\"notebookCid\":\"" + optics.getCid() + "\""));
    }
}
