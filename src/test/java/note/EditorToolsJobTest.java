/*
 * Drives the new HTML note editor through its tool panel under Robolectric. openEditor signs in,
 * resets the note DAO singletons, opens the editor and fakes its page load. tapTool finds a tool
 * by its visible text, taps it and returns the screen it started for a result. Each test runs that
 * screen and hands its result back to the editor with receiveResult. It then reads the JavaScript
 * the page was sent, which NotePictureJobTest.ScriptLog records. The link test answers the page's
 * Done queries with EditNoteJobTest.answer and polls the notes server until the saved note shows
 * the link; the cancel test checks that no upload screen started and no annex was inserted.
 */
package note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static note.EditNoteJobTest.answer;
import static note.EditNoteJobTest.await;
import static note.EditNoteJobTest.get;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;

import com.elnoren.files.FilesActivity;
import com.elnoren.libhtmleditor.ui.CommonHtmlEditorFragment;
import com.elnoren.mobile.dalnetia.ui.UploadListActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.note.ui.NoteLinkerActivity;
import com.elnoren.mobile.note.util.NoteLauncher;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.database.DbConfig;
import app.database.NoteDbHelper;
import host.ShadowDescriptorClose;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * The note editor's tools: a tool of the panel opens its screen, and what the screen hands back goes into the page
 * (zss_editor.insertAnnex), which the note saved on Done carries; a screen left without a choice puts nothing there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowDescriptorClose.class, NotePictureJobTest.ScriptLog.class})
public class EditorToolsJobTest {

    // Group 1 is the object literal given to insertAnnex, up to the last "}" that is followed by
    // ",'". The scripts are joined with newlines and "." does not cross a newline, so a match
    // stays inside one script. That same text is later fed back as the only element of
    // getAllAnnex's array.
    private static final Pattern ANNEX = Pattern.compile("zss_editor\\.insertAnnex\\((\\{.*\\}),'");

    // Set by openEditor from SignIn.as and used to build the note-list query for the signed-in
    // account.
    private String puid;

    /** Following's write-note button's editor, its page loaded and its tool panel open. */
    private CreateNoteActivity openEditor(String name) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        puid = SignIn.as(name);
        // Both singletons are cleared so that their next getInstance builds them again against the
        // database initialised below, instead of keeping an instance from an earlier test in this
        // process.
        NoteBookDao.instance = null;
        SqliteNoteDao.instance = null;
        NoteDbHelper.getInstance(app).init(DbConfig.NOTE_DB_NAME, DbConfig.NOTE_DB_TABLES);
        Bundle bundle = new Bundle();
        bundle.putBoolean("useNewEditor", true);
        NoteLauncher.launchEditorActivity(app, null, bundle, 0);
        // The launch only records an intent on the application's shadow. That intent is taken and
        // built through setup and visible, so the editor's views are attached before findViewById
        // is used.
        CreateNoteActivity editor = Robolectric.buildActivity(CreateNoteActivity.class, shadowOf(app).getNextStartedActivity()).setup().visible().get();
        // Runs the work posted during setup before the fragment's webView field is read.
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = editor.createNoteEditorFragment.editorFragment.webView;
        // Robolectric's WebView loads nothing, so the editor's client gets the page-finished
        // callback by hand to run what the editor does once its page is ready.
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        editor.findViewById(R.id.rl_operation).performClick();
        // Lets the panel opened by the click show before tapTool searches the window for a tool's
        // text.
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    /** A tap on the panel's tool; the screen it starts for its result. */
    private static ShadowActivity.IntentForResult tapTool(CreateNoteActivity editor, String tool, Class<?> screen) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any view whose text contains the tool name, ignoring case.
        // Only the first hit is used, and get(0) throws if nothing shows the name.
        editor.getWindow().getDecorView().findViewsWithText(found, tool, View.FIND_VIEWS_WITH_TEXT);
        View item = found.get(0);
        while (!(item.getParent() instanceof AdapterView)) item = (View) item.getParent();
        // The loop above climbs from the label to the item that is a direct child of the
        // AdapterView, because performItemClick needs that child and its position.
        AdapterView<?> tools = (AdapterView<?>) item.getParent();
        tools.performItemClick(item, tools.getPositionForView(item), 0);
        // The editor may have started other activities for a result. Those of other classes are
        // skipped until one targets the wanted screen. If none does, null is returned and the
        // caller fails with a NullPointerException on its intent.
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        while (started != null && !screen.getName().equals(started.intent.getComponent().getClassName())) {
            started = shadowOf(editor).getNextStartedActivityForResult();
        }
        return started;
    }

    // Joins every script the ScriptLog shadow recorded on the page's WebView, one per line, so a
    // single regex or contains check covers them all.
    private static String scripts(CommonHtmlEditorFragment page) {
        return String.join("\n", ((NotePictureJobTest.ScriptLog) shadowOf(page.webView)).scripts);
    }

    @Test
    public void theLinkTheLinkEditorHandsBackIsSavedWithTheNote() throws Exception {
        CreateNoteActivity editor = openEditor("note-tools");
        CommonHtmlEditorFragment page = editor.createNoteEditorFragment.editorFragment;
        ShadowActivity.IntentForResult linker = tapTool(editor, "Links", NoteLinkerActivity.class);
        NoteLinkerActivity screen = Robolectric.buildActivity(NoteLinkerActivity.class, linker.intent).setup().visible().get();
        ((EditText) screen.findViewById(R.id.et_show_linker)).setText("https://optics.example/lenses");
        ((EditText) screen.findViewById(R.id.et_linker_title)).setText("Lens basics");
        screen.findViewById(R.id.bn_submit_linker).performClick();
        // Submitting may finish the screen only after posted work, so isFinishing is polled rather
        // than asserted at once.
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Delivers the link screen's result intent to the editor's onActivityResult under the
        // request code it was started with, as if the screen had returned.
        shadowOf(editor).receiveResult(linker.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());

        Matcher annex = ANNEX.matcher("");
        // The insert may be sent a little later, so the matcher is reset to the growing script
        // text and searched until it finds one; afterwards group 1 holds that match.
        await(() -> annex.reset(scripts(page)).find());
        assertTrue(annex.group(1), annex.group(1).contains("Lens basics") && annex.group(1).contains("https://optics.example/lenses"));

        editor.findViewById(R.id.toolbar_right_action2).performClick(); // Done
        // Done queries the page through JavaScript, and with no real page each reply is supplied
        // here: false, JSON strings for title, content and text, and an array holding the inserted
        // annex, so the saved note carries exactly that link.
        answer(page, "contrastAllData", "false");
        answer(page, "getTitle", "\"Lenses\"");
        answer(page, "getContent", "\"<p>Read this first.</p>\"");
        answer(page, "getText", "\"Read this first.\"");
        answer(page, "getAllAnnex", "[" + annex.group(1) + "]");
        String notes = "https://notes.example/apis/note/noteList?puid=" + puid + "&lastUpdateTime=0";
        // Polls the account's note list on the notes server until the title shows, then checks
        // that the link's title was saved with it.
        await(() -> get(notes).contains("Lenses"));
        assertTrue(get(notes), get(notes).contains("Lens basics"));
    }

    @Test
    public void aCancelledFilePickerPutsNothingInThePage() throws Exception {
        CreateNoteActivity editor = openEditor("note-tools-cancel");
        CommonHtmlEditorFragment page = editor.createNoteEditorFragment.editorFragment;
        ShadowActivity.IntentForResult files = tapTool(editor, "File", FilesActivity.class);
        FilesActivity picker = Robolectric.buildActivity(FilesActivity.class, files.intent).setup().visible().get();
        picker.findViewById(R.id.tv_left_action).performClick(); // Cancel
        assertTrue(picker.isFinishing());
        // Passes back whatever code and intent the picker left, so the editor handles exactly what
        // a cancel returns.
        shadowOf(editor).receiveResult(files.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // Every activity the editor started is taken off the queue, and none may be the upload
        // list.
        for (Intent next; (next = shadowOf(editor).getNextStartedActivity()) != null; ) {
            assertFalse(next.toString(), UploadListActivity.class.getName().equals(next.getComponent().getClassName())); // no upload
        }
        // Checked only after the looper has idled, across every script sent to the page.
        assertFalse(scripts(page), scripts(page).contains("insertAnnex"));
    }
}
