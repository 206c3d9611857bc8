/*
 * Drives the note editor end to end under Robolectric, with the test playing the editor page's
 * part. It signs in a fixed account, resets the note database singletons and opens the editor from
 * the launcher's intent. It then answers, in the order Done asks them, each script query that Done
 * sends. answer matches the last evaluated script against QUESTION and feeds the captured id back
 * through the bridge. The test then polls the local database until the note appears, and the
 * server's note list until it shows the same title and cid.
 */
package note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.elnoren.libhtmleditor.ui.CommonHtmlEditorFragment;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.note.util.NoteLauncher;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import java.time.Duration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.database.DbConfig;
import app.database.NoteDbHelper;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Writing a note: the editor's web page, which the host does not run, is stood in for here. It finishes loading,
 * and to Done's questions (zss_editor.contrastAllData, then getTitle/getContent/getText/getAllAnnex, each answered through javaJs.onResult
 * with the question's id) it answers what a user typed; the note is saved on the device and uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class WriteNoteJobTest {

    /**
     * Matches calls such as javaJs.onResult('id',zss_editor.getTitle()) or onResults; group 1 is
     * the query id and group 2 the editor function name that answer compares with the expected
     * one.
     */
    private static final Pattern QUESTION = Pattern.compile("javaJs\\.onResults?\\('([^']+)',zss_editor\\.(\\w+)\\(\\)\\)");

    /** The page's answer to the editor's last question, as its script hands it back. */
    private static String answer(CommonHtmlEditorFragment page, String expected, String value) throws Exception {
        // Gives up after 60 seconds of wall time (60_000_000_000 ns); each pass moves the main
        // looper's clock 20 ms and sleeps 20 ms so background threads can post back.
        for (long end = System.nanoTime() + 60_000_000_000L; System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // the bridge hands answers on after 10 ms
            // Only the last evaluated script is read, so each question must still be the latest
            // one when a pass looks at it.
            Matcher m = QUESTION.matcher(String.valueOf(shadowOf(page.webView).getLastEvaluatedJavascript()));
            if (m.find() && m.group(2).equals(expected)) {
                // The id routes the value to the callback waiting on that question; values are
                // script literals, so a string arrives quoted, as "\"Titration\"".
                page.editorBridge.dispatchJsResult(m.group(1), value);
                return m.group(1);
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the editor never asked the page for " + expected + ": " + shadowOf(page.webView).getLastEvaluatedJavascript());
    }

    @Test
    public void doneSavesWhatThePageHandsInAndUploadsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The uid and puid set here are the ones the later noteList query uses (puid 7701), so the
        // uploaded note can be found under them.
        AccountManager.createInstance(app, null);
        Account account = new Account();
        account.setUid("7701");
        account.setPuid("7701");
        AccountManager.getInstance().account = account;
        CookieManager.getInstance().setCookie("https://notes.example/", "_uid=7701");
        // Nulling the singletons makes the next getInstance calls build fresh ones for this
        // application instead of reusing ones left by an earlier test.
        NoteDbHelper.instance = null;
        NoteBookDao.instance = null;
        SqliteNoteDao.instance = null;
        NoteDbHelper.getInstance(app).init(DbConfig.NOTE_DB_NAME, DbConfig.NOTE_DB_TABLES);

        Bundle bundle = new Bundle();
        bundle.putBoolean("useNewEditor", true); // as Following's write-note button opens it
        NoteLauncher.launchEditorActivity(app, null, bundle, 0);
        Intent intent = shadowOf(app).getNextStartedActivity();
        CreateNoteActivity editor = Robolectric.buildActivity(CreateNoteActivity.class, intent).setup().visible().get();
        // Runs pending main-thread work so the editor's fragments are attached and editorFragment
        // is set before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        CommonHtmlEditorFragment page = editor.createNoteEditorFragment.editorFragment;
        WebView web = page.webView;
        // The shadow WebView loads nothing, so the client's onPageFinished is called by hand as a
        // real load would.
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl()); // the page has loaded

        editor.findViewById(R.id.toolbar_right_action2).performClick(); // Done
        answer(page, "contrastAllData", "false"); // the page differs from what was saved (nothing yet)
        answer(page, "getTitle", "\"Titration\"");
        answer(page, "getContent", "\"<p>Add the acid drop by drop.</p>\"");
        answer(page, "getText", "\"Add the acid drop by drop.\"");
        answer(page, "getAllAnnex", "\"\"");

        Note saved = null;
        // Polls the DAO for a note titled Titration for up to 60 seconds, stepping the looper so
        // the save posted by Done can run.
        for (long end = System.nanoTime() + 60_000_000_000L; saved == null && System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            List<Note> notes = SqliteNoteDao.getInstance(app).getAllNotes();
            for (Note n : notes) if ("Titration".equals(n.getTitle())) saved = n;
            Thread.sleep(20);
        }
        assertNotNull(saved);
        String notes = "";
        // Polls the server's note list for this puid from update time 0 until the body mentions
        // the title, closing each response.
        for (long end = System.nanoTime() + 60_000_000_000L; !notes.contains("Titration") && System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
            try (Response response = new OkHttpClient().newCall(new Request.Builder()
                    .url("https://notes.example/apis/note/noteList?puid=7701&lastUpdateTime=0").build()).execute()) {
                notes = response.body().string();
            }
        }
        assertTrue(notes, notes.contains("\"title\":\"Titration\"") && notes.contains("drop by drop"));
        // The greedy leading .* makes the replacement keep the last "cid" value in the body; if
        // the body has no cid, or contains a line break, the string comes back unchanged and the
        // assertion fails.
        assertEquals(saved.getCid(), notes.replaceAll(".*\"cid\":\"([^\"]+)\".*", "$1"));
    }
}
