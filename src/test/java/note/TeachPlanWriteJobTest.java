/*
 * Drives the teaching-plan protocol from a web page through the note editor and note reader to the
 * course's server, under Robolectric. The page's calls go in through dispatchProtocol on the
 * search screen's web fragment, and each screen they start is built from the intent it was started
 * with. No editor page script runs, so each test answers the editor's JavaScript questions itself:
 * it reads the last evaluated script, extracts a callback id and the editor function named, and
 * replies through the editor bridge. Results are passed back by hand with receiveResult along the
 * same chain of openers, and the server is then read over HTTP to confirm what was stored.
 */
package note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.elnoren.libhtmleditor.ui.CommonHtmlEditorFragment;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ClassPPT;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.study.home.mainpage2.MainWebSearchActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;

import java.time.Duration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;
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
 * A teaching plan written from a page (CLIENT_WRITE_TEACH_PLAN): the editor it opens publishes the plan to the course
 * (api.example publishForTeachPlan) on Done, the page gets the plan back, and the course's server holds it for the
 * note page (api.example teachPlan, by the plan's uuid); that page's Edit (CLIENT_OPEN_TEACH_PLAN) publishes the new
 * text, the page that opened it gets it (CLIENT_WEB_EXTRAINFO) and the editor's note of the plan leaves My notes.
 */
@RunWith(RobolectricTestRunner.class)
public class TeachPlanWriteJobTest {

    /**
     * Matches scripts such as javaJs.onResult('id',zss_editor.getTitle()) and the plural onResults
     * form. Group 1 is the callback id and group 2 the editor function whose answer is expected.
     */
    private static final Pattern QUESTION = Pattern.compile("javaJs\\.onResults?\\('([^']+)',zss_editor\\.(\\w+)\\(\\)\\)");

    /**
     * Pumps the main looper 20 ms and sleeps 20 ms per pass, for up to 60 s, so background uploads
     * can post their results.
     */
    private static void await(BooleanSupplier done) throws Exception {
        for (long end = System.nanoTime() + 60_000_000_000L; !done.getAsBoolean() && System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // A condition still false after 60 s fails here.
        assertTrue(done.getAsBoolean());
    }

    /**
     * A blocking GET that returns the body as a string. Any failure, including an unreachable
     * server, is rethrown as IllegalStateException with the cause kept.
     */
    private static String get(String url) {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().string();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void theEditorPublishesThePlanToTheCourse() throws Exception {
        // The account is signed in first, so the editor and the protocol calls act for it.
        Application app = RuntimeEnvironment.getApplication();
        SignIn.as("plan-write");
        // Clears the two DAO singletons and initialises the note database with its configured name
        // and tables. This lets the final My-notes check read this test's database.
        NoteBookDao.instance = null;
        SqliteNoteDao.instance = null;
        NoteDbHelper.getInstance(app).init(DbConfig.NOTE_DB_NAME, DbConfig.NOTE_DB_TABLES);
        // A bare Activity serves only as the context that openSearch starts the search screen
        // from.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        MainWebSearchActivity.openSearch(home, "Search", "https://m.portal.example/mobile/searchbox");
        // The search screen is built from the intent openSearch started, so it gets the title and
        // address that call passed.
        MainWebSearchActivity screen = Robolectric.buildActivity(MainWebSearchActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        WebAppViewerFragment search = screen.fragment;
        // A fresh uuid per run keeps the plan id unique on the server, so the later reads find
        // only this run's plan.
        String uuid = UUID.randomUUID().toString();
        // dispatchProtocol returns true when the call is handled. The JSON carries the course,
        // class, title, uuid and starting content.
        assertTrue(search.dispatchProtocol("CLIENT_WRITE_TEACH_PLAN", "{\"courseId\":\"c1\",\"classId\":\"k1\",\"editorName\":\"Chemistry\","
                + "\"title\":\"Acids\",\"uuid\":\"" + uuid + "\",\"content\":\"<p>Litmus</p>\"}"));
        // The call must start the editor for a result, since the page gets the plan back through
        // that result.
        Intent edit = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(CreateNoteActivity.class.getName(), edit.getComponent().getClassName());

        CreateNoteActivity editor = Robolectric.buildActivity(CreateNoteActivity.class, edit).setup().visible().get();
        // Runs what the editor posted during setup, so its editor fragment and web view exist.
        shadowOf(Looper.getMainLooper()).idle();
        CommonHtmlEditorFragment page = editor.createNoteEditorFragment.editorFragment;
        // No page loads under Robolectric, so the web view client's onPageFinished is called by
        // hand to mark the editor page ready.
        shadowOf(page.webView).getWebViewClient().onPageFinished(page.webView, page.webView.getUrl());
        editor.findViewById(R.id.toolbar_right_action2).performClick(); // Done
        // the editor page's answers, as its script hands them back to each question the editor asks
        Map<String, String> answers = Map.of("hasEditorContent", "true", "getTitle", "\"Acids\"",
                "getContent", "\"<p>Start with litmus.</p>\"", "getText", "\"Start with litmus.\"", "getAllAnnex", "\"\"", "contrastAllData", "false");
        // Records the callback ids already answered. The last evaluated script stays the same
        // across polls, and without this record the same question would be answered on every pass.
        Set<String> answered = new HashSet<>();
        // Each pass answers the newest question, if unanswered, with the JSON value for the
        // function it names. The loop ends once the editor finishes after publishing. For example,
        // zss_editor.getTitle() gets "\"Acids\"", a JSON string.
        await(() -> {
            Matcher m = QUESTION.matcher(String.valueOf(shadowOf(page.webView).getLastEvaluatedJavascript()));
            if (m.find() && answered.add(m.group(1))) page.editorBridge.dispatchJsResult(m.group(1), answers.get(m.group(2)));
            return editor.isFinishing();
        });
        // Hands the editor's result code and intent to the search screen, as the framework would
        // when the editor closes.
        shadowOf(screen).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // The last script the search page evaluated is how the plan was given back to the page.
        String pageGot = String.valueOf(shadowOf(search.webClient.getWebView()).getLastEvaluatedJavascript());
        // The page must be answered under the same protocol name it called, with the text typed in
        // the editor rather than the call's starting content.
        assertTrue(pageGot, pageGot.startsWith("jsBridge.trigger('CLIENT_WRITE_TEACH_PLAN'") && pageGot.contains("Start with litmus."));
        // The server is read by class c1 and the plan's uuid. The title and the edited text show
        // the plan was published.
        String plan = get("https://api.example/apis/common/teachPlan?classId=c1&teachPlanId=" + uuid);
        assertTrue(plan, plan.contains("\"title\":\"Acids\"") && plan.contains("Start with litmus."));

        // the plan's page (CLIENT_OPEN_TEACH_PLAN), its Edit and the editor's Done
        assertTrue(search.dispatchProtocol("CLIENT_OPEN_TEACH_PLAN", "{\"courseId\":\"c1\",\"classId\":\"k1\",\"title\":\"Acids\",\"uuid\":\"" + uuid + "\"}"));
        // Opening the plan starts the note reader for a result. That result is later passed back
        // to the search screen.
        Intent open = shadowOf(screen).getNextStartedActivityForResult().intent;
        ShowNoteActivity reader = Robolectric.buildActivity(ShowNoteActivity.class, open).setup().visible().get();
        // teachPlanData is set once the reader has loaded the plan.
        await(() -> reader.fragmentNew2.teachPlanData != null);
        // Advances the looper a further second of its clock, so work the reader posts with a delay
        // has run before the page's button is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The object the reader registered on its preview web view as javaJs. Its onClickBtn is
        // what the page's Edit button calls.
        Object pageCalls = shadowOf(reader.fragmentNew2.headerView.getPreloadWebView().getWebView()).getJavascriptInterface("javaJs");
        // Called by reflection because the interface comes back as Object. BUTTON_EDIT with empty
        // JSON is what the page sends for Edit.
        pageCalls.getClass().getMethod("onClickBtn", String.class, String.class).invoke(pageCalls, "BUTTON_EDIT", "{}");
        shadowOf(Looper.getMainLooper()).idle();
        // The reader starts the editor again for a result, now holding the published plan.
        Intent again = shadowOf(reader).getNextStartedActivityForResult().intent;
        CreateNoteActivity editor2 = Robolectric.buildActivity(CreateNoteActivity.class, again).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        CommonHtmlEditorFragment page2 = editor2.createNoteEditorFragment.editorFragment;
        // The second editor's page is also marked loaded by hand before Done.
        shadowOf(page2.webView).getWebViewClient().onPageFinished(page2.webView, page2.webView.getUrl());
        editor2.findViewById(R.id.toolbar_right_action2).performClick(); // Done
        Map<String, String> edited = Map.of("hasEditorContent", "true", "getTitle", "\"Acids\"",
                "getContent", "\"<p>Start with litmus, then phenolphthalein.</p>\"", "getText", "\"Start with litmus, then phenolphthalein.\"", "getAllAnnex", "\"\"", "contrastAllData", "false");
        // The answered set carries over from the first editor, so only callback ids not seen in
        // the first round are answered here.
        await(() -> {
            Matcher m = QUESTION.matcher(String.valueOf(shadowOf(page2.webView).getLastEvaluatedJavascript()));
            if (m.find() && answered.add(m.group(1))) page2.editorBridge.dispatchJsResult(m.group(1), edited.get(m.group(2)));
            return editor2.isFinishing();
        });
        // The results are passed back in order: editor to reader, then reader to search screen.
        // The page's answer comes from the reader's result.
        shadowOf(reader).receiveResult(again, shadowOf(editor2).getResultCode(), shadowOf(editor2).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(screen).receiveResult(open, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // After an edit opened from the plan's page, the search page is answered under
        // CLIENT_WEB_EXTRAINFO with the new text.
        pageGot = String.valueOf(shadowOf(search.webClient.getWebView()).getLastEvaluatedJavascript());
        assertTrue(pageGot, pageGot.startsWith("jsBridge.trigger('CLIENT_WEB_EXTRAINFO'") && pageGot.contains("then phenolphthalein."));
        // The server now holds the edited text under the same uuid.
        plan = get("https://api.example/apis/common/teachPlan?classId=c1&teachPlanId=" + uuid);
        assertTrue(plan, plan.contains("then phenolphthalein."));
        // the editor's note of the plan is removed once the plan is published: My notes lists no plan
        await(() -> SqliteNoteDao.getInstance(app).getNotesWithoutNotebook().isEmpty());
    }

    /** Each call opens the editor in the folder it names: none without parentFolderId, and a folder id that is no number stops nothing. */
    @Test
    public void eachPlanOpensInTheFolderItsCallNames() throws Exception {
        SignIn.as("plan-folder");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        MainWebSearchActivity.openSearch(home, "Search", "https://m.portal.example/mobile/searchbox");
        MainWebSearchActivity screen = Robolectric.buildActivity(MainWebSearchActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        WebAppViewerFragment search = screen.fragment;
        // A numeric parentFolderId becomes the folder extra of the editor's intent, with 42 as its
        // aid.
        assertTrue(search.dispatchProtocol("CLIENT_WRITE_TEACH_PLAN", "{\"courseId\":\"c1\",\"fromType\":3,\"parentFolderId\":\"42\"}"));
        assertEquals(42, ((ClassPPT) shadowOf(screen).getNextStartedActivityForResult().intent.getParcelableExtra("folder")).getAid());
        assertTrue(search.dispatchProtocol("CLIENT_WRITE_TEACH_PLAN", "{\"courseId\":\"c1\",\"fromType\":3}"));
        // Without parentFolderId the intent carries no folder extra.
        assertNull(shadowOf(screen).getNextStartedActivityForResult().intent.getParcelableExtra("folder"));
        // A non-numeric folder id is still handled (true) rather than throwing.
        assertTrue(search.dispatchProtocol("CLIENT_WRITE_TEACH_PLAN", "{\"courseId\":\"c1\",\"fromType\":3,\"parentFolderId\":\"shelf\"}"));
    }
}
