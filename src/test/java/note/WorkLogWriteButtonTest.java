/*
 * Tests the work log list's write flow under Robolectric. ResourceParser.launch opens the log
 * list, its write button starts the note editor, and the editor's Done posts the log. row finds a
 * log in the list's adapter by title. write finds the editor the opener started for a result,
 * answers the editor page's JavaScript questions as the page's script would, and hands the
 * editor's result back to the opener. Edits follow one chain: list, then reader, then editor.
 * Results go back in reverse, so the list shows the edited log.
 */
package note;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.elnoren.libhtmleditor.ui.CommonHtmlEditorFragment;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.ResourceParser;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.note.ui.ShareCommonLogListActivity;
import com.elnoren.mobile.note.ui.ShowNoteActivity;

import java.time.Duration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.database.DbConfig;
import app.database.NoteDbHelper;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import study.FollowTest;

/**
 * The work log list's write button opens the note editor in its work-log mode, with the address Done posts the log to;
 * a log edited from the list (its row, the note page's Edit) is posted again as an edit and the list shows the new text.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkLogWriteButtonTest {

    /**
     * Group 1 is the callback id of an editor question and group 2 the zss_editor function it asks
     * for.
     */
    private static final Pattern QUESTION = Pattern.compile("javaJs\\.onResults?\\('([^']+)',zss_editor\\.(\\w+)\\(\\)\\)");

    @Test
    public void theWriteButtonOpensTheEditorInItsWorkLogMode() throws Exception {
        // Signing in first makes the list load this account's logs.
        SignIn.as("worklog-ann");
        Application app = RuntimeEnvironment.getApplication();
        // The launch starts the log list from the application, and the next started intent on the
        // application's shadow is that screen.
        ResourceParser.launch(app);
        Intent opened = shadowOf(app).getNextStartedActivity();
        ShareCommonLogListActivity list = Robolectric.buildActivity(ShareCommonLogListActivity.class, opened).setup().visible().get();
        FollowTest.await(() -> list.findViewById(R.id.tvNoDataTip).getVisibility() == View.VISIBLE); // her logs: none yet

        // btnRight2 is the list's write button.
        list.findViewById(R.id.btnRight2).performClick();
        AtomicReference<Intent> started = new AtomicReference<>();
        // Other starts queued on the application are drained and skipped. Only an editor start
        // ends the wait.
        FollowTest.await(() -> { // after the log book's answer
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && CreateNoteActivity.class.getName().equals(next.getComponent().getClassName())) started.set(next);
            return started.get() != null;
        });
        Intent editor = started.get();
        // The editor must be started in work-log mode. With the default of 0, a missing mode extra
        // fails unless that mode's value is 0.
        assertEquals(CommonConstants.MODE_COMMON_LOG, editor.getIntExtra(CommonConstants.KEY_MODE, 0));
        // The address that Done posts the log to is passed to the editor as noteSyncUrl.
        assertEquals("https://log.example/interface/addnote", editor.getStringExtra("noteSyncUrl"));
    }

    /** The list's row with this title, or -1. */
    private static int row(ListView rows, String title) {
        // A null adapter ends the loop at once with -1. Items that are not NoteInfo are skipped.
        for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
            Object item = rows.getAdapter().getItem(i);
            // Returns the first match. For example, with titles Monday and Tuesday, row(rows,
            // "Tuesday") is 1 and row(rows, "Monday marks") is -1.
            if (item instanceof NoteInfo && title.equals(((NoteInfo) item).getTitle())) return i;
        }
        return -1;
    }

    /** The editor opened for a result: Done with the page's title and text, then its result handed back to the opener. */
    private static void write(Activity opener, String title, String text) throws Exception {
        // Starts for a result are drained from the opener until the editor's, so the result can
        // later be sent back against that same intent.
        AtomicReference<Intent> edit = new AtomicReference<>();
        EditNoteJobTest.await(() -> {
            ShadowActivity.IntentForResult next = shadowOf(opener).getNextStartedActivityForResult();
            if (next != null && CreateNoteActivity.class.getName().equals(next.intent.getComponent().getClassName())) edit.set(next.intent);
            return edit.get() != null;
        });
        // The controller is kept so the editor can be torn down at the end of write.
        ActivityController<CreateNoteActivity> started = Robolectric.buildActivity(CreateNoteActivity.class, edit.get()).setup().visible();
        CreateNoteActivity editor = started.get();
        shadowOf(Looper.getMainLooper()).idle();
        CommonHtmlEditorFragment page = editor.createNoteEditorFragment.editorFragment;
        // No page loads under Robolectric, so the editor page is marked finished by hand before
        // Done.
        shadowOf(page.webView).getWebViewClient().onPageFinished(page.webView, page.webView.getUrl());
        editor.findViewById(R.id.toolbar_right_action2).performClick(); // Done
        // Each value is a JSON literal for the named function. title and text are placed inside
        // quotes unescaped, so they must hold no double quote or backslash. For example, text "a"
        // makes getContent answer "\"<p>a</p>\"".
        Map<String, String> answers = Map.of("hasEditorContent", "true", "getTitle", "\"" + title + "\"", "getContent", "\"<p>" + text + "</p>\"",
                "getText", "\"" + text + "\"", "getAllAnnex", "\"\"", "contrastAllData", "false");
        // A new set per call, so each editor's callback ids are answered regardless of earlier
        // editors.
        Set<String> answered = new HashSet<>();
        // The last evaluated script stays the same between polls, so an id is answered only once.
        // The loop ends when the editor finishes after posting.
        EditNoteJobTest.await(() -> { // the editor page's answers, to each question as it is asked
            Matcher m = QUESTION.matcher(String.valueOf(shadowOf(page.webView).getLastEvaluatedJavascript()));
            if (m.find() && answered.add(m.group(1))) page.editorBridge.dispatchJsResult(m.group(1), answers.get(m.group(2)));
            return editor.isFinishing();
        });
        // Sends the editor's result to the opener as the framework would when the editor closes.
        shadowOf(opener).receiveResult(edit.get(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // Takes the finished editor through pause, stop and destroy, so it doesn't stay around for
        // the next editor in the same test.
        started.pause().stop().destroy();
    }

    @Test
    public void aLogEditedFromTheListIsPostedAsAnEdit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignIn.as("worklog-edit");
        // Clears the DAO singletons and initialises the note database, so local notes for this
        // test start from this database.
        NoteBookDao.instance = null;
        SqliteNoteDao.instance = null;
        NoteDbHelper.getInstance(app).init(DbConfig.NOTE_DB_NAME, DbConfig.NOTE_DB_TABLES);
        ResourceParser.launch(app);
        ShareCommonLogListActivity list = Robolectric.buildActivity(ShareCommonLogListActivity.class, shadowOf(app).getNextStartedActivity()).setup().visible().get();
        FollowTest.await(() -> list.findViewById(R.id.tvNoDataTip).getVisibility() == View.VISIBLE);
        list.findViewById(R.id.btnRight2).performClick();
        // The first log is written from the list, which opened the editor through its write
        // button.
        write(list, "Monday", "Marked the lab reports.");
        ListView rows = list.findViewById(R.id.listView);
        // The list must show the new log before it can be opened from its row.
        EditNoteJobTest.await(() -> row(rows, "Monday") >= 0);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // past the list's double-tap guard
        // The click is by position only, with null as the view.
        rows.performItemClick(null, row(rows, "Monday"), 0);
        AtomicReference<Intent> opened = new AtomicReference<>();
        // The row's click must start the note reader for a result. That result later tells the
        // list about the edit.
        EditNoteJobTest.await(() -> {
            ShadowActivity.IntentForResult next = shadowOf(list).getNextStartedActivityForResult();
            if (next != null && ShowNoteActivity.class.getName().equals(next.intent.getComponent().getClassName())) opened.set(next.intent);
            return opened.get() != null;
        });
        ShowNoteActivity reader = Robolectric.buildActivity(ShowNoteActivity.class, opened.get()).setup().visible().get();
        // Both the note and its editor content must be loaded before Edit is pressed.
        EditNoteJobTest.await(() -> reader.fragmentNew2.noteInfo != null && reader.fragmentNew2.htmlEditor != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Object pageCalls = shadowOf(reader.fragmentNew2.headerView.getPreloadWebView().getWebView()).getJavascriptInterface("javaJs");
        // Calls the reader page's interface as its Edit button would. Reflection is used because
        // the interface comes back as Object.
        pageCalls.getClass().getMethod("onClickBtn", String.class, String.class).invoke(pageCalls, "BUTTON_EDIT", "{}");
        // The reader is the opener here, so the edit is posted and its result goes back to the
        // reader.
        write(reader, "Monday marks", "Marked the lab reports and the quizzes.");
        // The reader closes once the edited log is back.
        EditNoteJobTest.await(reader::isFinishing);
        // The reader's result goes back to the list. The list must then show the new title and no
        // longer the old one, so the edit replaced the row instead of adding a second log.
        shadowOf(list).receiveResult(opened.get(), shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
        EditNoteJobTest.await(() -> row(rows, "Monday marks") >= 0 && row(rows, "Monday") < 0);
    }
}
