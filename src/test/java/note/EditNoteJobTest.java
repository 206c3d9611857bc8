/*
 * A Robolectric test edits a note through the app's own screens. The host runs no web page, so the
 * test makes the page calls itself. A note uploaded straight to the notes server is synced into a
 * fresh local database and opened from My notes in the reader. The reader's Edit button is pressed
 * through its javaJs interface. After Done, answer replies to each of the editor's script
 * questions in the order they are asked. The test then waits until the server's list has the new
 * text and a reopened reader reads it.
 */
package note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import com.elnoren.libhtmleditor.ui.CommonHtmlEditorFragment;
import com.elnoren.library.app.FragmentContainerActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.manager.NoteDataManager;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.note.ui.NoteListResultFragment;
import com.elnoren.mobile.note.ui.ShowNoteActivity;

import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

/**
 * Editing a note: My notes opens it in the reader, whose page's Edit button (the page's call, as the host runs no page)
 * opens the editor on it; the new text the editor's page hands in on Done is saved and uploaded, and the reader opened
 * again reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class EditNoteJobTest {

    /**
     * Matches a script such as javaJs.onResult('7',zss_editor.getTitle()): group 1 is the callback
     * id ("7"), group 2 the editor function asked for ("getTitle"); the optional s also admits
     * onResults.
     */
    private static final Pattern QUESTION = Pattern.compile("javaJs\\.onResults?\\('([^']+)',zss_editor\\.(\\w+)\\(\\)\\)");

    /**
     * Polls for up to 60 seconds; each pass idles the main looper for 20 ms and sleeps 20 ms, so
     * both posted UI tasks and background threads move on. The final assert makes a timeout fail
     * the test.
     */
    static void await(BooleanSupplier done) throws Exception {
        for (long end = System.nanoTime() + 60_000_000_000L; !done.getAsBoolean() && System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * A blocking GET that returns the body text; any failure is rethrown unchecked so the await
     * lambdas can call it.
     */
    static String get(String url) {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().string();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The editor page's answer to the editor's question, as its script hands it back. */
    static void answer(CommonHtmlEditorFragment page, String expected, String value) throws Exception {
        // Only the latest evaluated script is inspected, so replies must come in the order the
        // editor asks. Once it names the expected function, the captured callback id and the given
        // value go to the bridge. The value is passed as the script would return it, so strings
        // arrive JSON-quoted, e.g. "\"Titration\"".
        for (long end = System.nanoTime() + 60_000_000_000L; System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Matcher m = QUESTION.matcher(String.valueOf(shadowOf(page.webView).getLastEvaluatedJavascript()));
            if (m.find() && m.group(2).equals(expected)) {
                page.editorBridge.dispatchJsResult(m.group(1), value);
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the editor never asked the page for " + expected);
    }

    /** My notes (Me, Notebooks) and a tap on the note's row: the reader, with the note read from the server. */
    private static ShowNoteActivity openFromMyNotes(Application app, String title) throws Exception {
        // My notes is NoteListResultFragment hosted in FragmentContainerActivity with an empty
        // extras bundle.
        Intent open = new Intent(app, FragmentContainerActivity.class).putExtra("fragment", NoteListResultFragment.class)
                .putExtra("extras", new Bundle());
        FragmentContainerActivity myNotes = Robolectric.buildActivity(FragmentContainerActivity.class, open).setup().visible().get();
        ListView list = myNotes.findViewById(R.id.lvTopic);
        // The row index lives in an array so the lambda can set it; the adapter is rescanned on
        // each poll until a Note with the title appears, and the last match wins.
        int[] row = {-1};
        await(() -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof Note && title.equals(((Note) item).getTitle())) row[0] = i;
            }
            return row[0] >= 0;
        });
        list.performItemClick(null, row[0], row[0]);
        // The reader is built from the intent the row click started.
        ShowNoteActivity reader = Robolectric.buildActivity(ShowNoteActivity.class, shadowOf(myNotes).getNextStartedActivity()).setup().visible().get();
        // The reader is ready once its fragment has both the note and its editor.
        await(() -> reader.fragmentNew2.noteInfo != null && reader.fragmentNew2.htmlEditor != null);
        return reader;
    }

    @Test
    public void theEditedTextIsSavedAndReadOnReopening() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String puid = SignIn.as("note-edit");
        // Clearing both DAO singletons makes them rebuild against the note database initialised
        // next.
        NoteBookDao.instance = null;
        SqliteNoteDao.instance = null;
        NoteDbHelper.getInstance(app).init(DbConfig.NOTE_DB_NAME, DbConfig.NOTE_DB_TABLES);
        // The note is uploaded with isRtf set to 1 and HTML in rtf_content, next to its plain
        // content.
        HttpUrl upload = HttpUrl.get("https://notes.example/apis/note/uploadNote").newBuilder() // written on another device
                .addQueryParameter("puid", puid).addQueryParameter("from", UUID.randomUUID().toString()).addQueryParameter("title", "Titration")
                .addQueryParameter("content", "Add the acid drop by drop.").addQueryParameter("isRtf", "1")
                .addQueryParameter("rtf_content", "<p>Add the acid drop by drop.</p>").build();
        get(upload.toString());
        NoteDataManager.getInstance(app).syncAllNoteData();
        NoteDataManager.getInstance(app).resetIfLoggedIn();
        String notes = "https://notes.example/apis/note/noteList?puid=" + puid + "&lastUpdateTime=0";
        // The test waits until the server's note list for this puid includes the new note.
        await(() -> get(notes).contains("Titration"));

        ShowNoteActivity reader = openFromMyNotes(app, "Titration");
        WebView preview = reader.fragmentNew2.headerView.getPreloadWebView().getWebView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the user reads a while before tapping Edit
        // The javaJs interface registered on the preview web view is fetched as an Object, so its
        // onClickBtn is called by reflection, as the page's Edit button would call it.
        Object pageCalls = shadowOf(preview).getJavascriptInterface("javaJs");
        pageCalls.getClass().getMethod("onClickBtn", String.class, String.class).invoke(pageCalls, "BUTTON_EDIT", "{}");
        // Idling runs the click's posted work, which starts the editor.
        shadowOf(Looper.getMainLooper()).idle();
        Intent edit = shadowOf(reader).getNextStartedActivity();
        assertEquals(CreateNoteActivity.class.getName(), edit.getComponent().getClassName());

        CreateNoteActivity editor = Robolectric.buildActivity(CreateNoteActivity.class, edit).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        CommonHtmlEditorFragment page = editor.createNoteEditorFragment.editorFragment;
        WebView web = page.webView;
        // onPageFinished is called by hand, since no page ever loads in the host and the editor
        // may wait for this signal.
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        editor.findViewById(R.id.toolbar_right_action2).performClick(); // Done
        // The editor's questions after Done are answered in this order, each with a script-style
        // value.
        answer(page, "contrastAllData", "false");
        answer(page, "getTitle", "\"Titration\"");
        answer(page, "getContent", "\"<p>Add the base drop by drop.</p>\"");
        answer(page, "getText", "\"Add the base drop by drop.\"");
        answer(page, "getAllAnnex", "\"\"");

        // The server's list must show the new text and no longer the old "acid" wording, so the
        // content was replaced rather than added to.
        await(() -> get(notes).contains("Add the base drop by drop.") && !get(notes).contains("acid"));
        ShowNoteActivity again = openFromMyNotes(app, "Titration");
        // The reopened reader's note content must carry the edited text.
        await(() -> String.valueOf(again.fragmentNew2.noteInfo.getContent()).contains("base drop by drop"));
    }
}
