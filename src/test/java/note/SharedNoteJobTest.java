/*
 * Runs the shared-book screens under Robolectric as two accounts against the note server the tests
 * reach over HTTP. Each test signs in as ann, posts a book and a note through upload, then signs
 * in as ben and drives the screens. Because the last signIn decides which account the screens and
 * requests act as, ann's content must be posted before ben signs in. The tests find rows and pages
 * by their visible text, which texts collects. They wait on background work with waitFor, which
 * pumps the main looper and real time together until a condition holds.
 */
package note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.android.widget.ToastView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.ui.NotePraiseUserActivity;
import com.elnoren.mobile.note.ui.NoteReplyEditorActivity;
import com.elnoren.mobile.note.ui.ShareNoteListActivity;
import com.elnoren.mobile.note.ui.ShareNoteListFragment;
import com.elnoren.mobile.note.ui.ShowNoteActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * A note shared by its book, as a second account meets it: ann keeps a public book with a note; ben opens the book
 * (ShareNoteListActivity, as a forwarded book or a profile's book opens it), praises the note on its row, and the
 * note's praise page (NotePraiseUserActivity) names him.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedNoteJobTest {

    /**
     * Returns the signed-in account's puid, which later steps compare against what the server
     * reports as the author of a praise.
     */
    private static String signIn(String name) throws Exception {
        return SignIn.as(name);
    }

    /**
     * Polls for at most 60 s (60_000_000_000 ns). Each pass advances the main looper's clock 20 ms
     * and sleeps 20 ms of real time, so there are at most about 3000 passes. The real sleep lets
     * HTTP calls on other threads finish and post their callbacks.
     */
    private static void waitFor(Supplier<Boolean> done) throws Exception {
        // The condition is checked before the first idle, so a condition that already holds costs
        // no wait.
        for (long end = System.nanoTime() + 60_000_000_000L; !done.get() && System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // The condition is checked once more after the loop, so a timeout fails the test here
        // rather than passing silently.
        assertTrue(done.get());
    }

    /** What the sync sends for a book and a note (their fields as query parameters). */
    private static void upload(String path, String... params) throws Exception {
        // The path names the server's call, for example uploadNotebook or uploadNote.
        HttpUrl.Builder url = HttpUrl.get("https://notes.example/apis/note/" + path).newBuilder();
        // The params are name/value pairs and must come in pairs. For example, ("puid", ann,
        // "cid", "book-chem") adds puid=<ann's puid> and cid=book-chem.
        for (int i = 0; i < params.length; i += 2) url.addQueryParameter(params[i], params[i + 1]);
        // The call is a blocking GET on the test thread, and try-with-resources closes the
        // response body.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url.build()).build()).execute()) {
            // The server signals success by including "result":1 in the body. Any other answer
            // fails the setup step before a screen is opened.
            assertTrue(response.body().string().contains("\"result\":1"));
        }
    }

    /**
     * Walks the view tree depth first and appends the text of every shown, non-empty TextView
     * (EditText included) to out. It returns the same list, so a fresh list per call gives a
     * snapshot of what is on screen now.
     */
    private static List<String> texts(View v, List<String> out) {
        // The isShown check skips hidden or gone views, so text that has been laid out but not
        // displayed doesn't satisfy a wait.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    @Test
    public void anotherAccountReadsThePublicBookAndPraisesItsNote() throws Exception {
        // ann's book and note are created on the server first; ben's sign-in afterwards makes
        // every later screen and request act as ben.
        String ann = signIn("noteann");
        upload("uploadNotebook", "puid", ann, "cid", "book-chem", "name", "Chemistry", "openedState", "3");
        upload("uploadNote", "puid", ann, "from", "note-titration", "notebookCid", "book-chem", "title", "Titration",
                "content", "Add the acid drop by drop", "isRtf", "1", "rtf_content", "<p>Add the acid drop by drop</p>");
        // Keeping ben's puid lets the praise check at the end match his account exactly, not just
        // any praise.
        String ben = signIn("noteben");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareNoteListActivity.class);
        intent.putExtra("noteBookCid", "book-chem");
        intent.putExtra("noteBookName", "Chemistry");
        // The book is opened by its cid and name extras, as a shared book would be. setup() runs
        // create, start and resume, and visible() attaches the window so isShown is true.
        Activity book = Robolectric.buildActivity(ShareNoteListActivity.class, intent).setup().visible().get();
        ListView list = book.findViewById(R.id.listView);
        // Waits until the server's note list has loaded and its title is drawn somewhere in the
        // window.
        waitFor(() -> texts(book.getWindow().getDecorView(), new ArrayList<>()).contains("Titration"));

        View row = null;
        // Only rows currently laid out are children of the ListView, so the search covers the
        // visible rows. It stops at the first row showing the title.
        for (int i = 0; i < list.getChildCount() && row == null; i++) {
            if (texts(list.getChildAt(i), new ArrayList<>()).contains("Titration")) row = list.getChildAt(i);
        }
        // The tap goes to the row's praise area, not the row itself, so the praise request is sent
        // instead of opening the note.
        row.findViewById(R.id.rlPraise).performClick();
        // Polls the server's praise list for the note until ben's puid appears as the creator.
        // This proves the tap reached the server and not just the row's state.
        waitFor(() -> {
            try (Response response = new OkHttpClient().newCall(new Request.Builder()
                    .url("https://notes.example/apis/note/notePraises?noteId=note-titration&pageTotal=1&page_size=20").build()).execute()) {
                return response.body().string().contains("\"createrPuid\":\"" + ben + "\"");
            } catch (Exception e) {
                // A failed request counts as not done yet, so a transient error only delays the
                // next poll inside waitFor's 60 s.
                return false;
            }
        });

        // The praise page is opened directly with the note id and a count of one, the count the
        // title line is built from.
        Intent praised = new Intent(RuntimeEnvironment.getApplication(), NotePraiseUserActivity.class);
        praised.putExtra("noteId", "note-titration");
        praised.putExtra("praiseCount", 1);
        Activity praisers = Robolectric.buildActivity(NotePraiseUserActivity.class, praised).setup().visible().get();
        // ben's name appears once the page has loaded the praisers from the server.
        waitFor(() -> texts(praisers.getWindow().getDecorView(), new ArrayList<>()).contains("noteben"));
        // The title line is built from the praiseCount extra of 1 and is compared in the app's own
        // wording.
        assertEquals("1人觉得这个笔记很赞", ((TextView) praisers.findViewById(R.id.tvTitle)).getText().toString());
    }

    /** ben replies to ann's note on the reply editor (NoteReplyEditorActivity, which nothing in the tree opens yet). */
    @Test
    public void anotherAccountRepliesToThePublicNote() throws Exception {
        // Each test posts its own book and note ids, so tests don't depend on one another's server
        // data.
        String ann = signIn("noteann");
        upload("uploadNotebook", "puid", ann, "cid", "book-bio", "name", "Biology", "openedState", "3");
        upload("uploadNote", "puid", ann, "from", "note-cells", "notebookCid", "book-bio", "title", "Cells",
                "content", "The cell wall", "isRtf", "1", "rtf_content", "<p>The cell wall</p>");
        signIn("noteben");

        // The editor reads its note cid and title from a Bundle stored under the "args" extra, not
        // from top-level extras.
        Bundle args = new Bundle();
        args.putString("noteCid", "note-cells");
        args.putString("noteTitle", "Cells");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoteReplyEditorActivity.class);
        intent.putExtra("args", args);
        Activity editor = Robolectric.buildActivity(NoteReplyEditorActivity.class, intent).setup().visible().get();
        // Runs the work that setup posted to the main looper, so the editor is ready before text
        // is typed.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) editor.findViewById(R.id.etReplyText)).setText("Plants have one, animals don't");
        // The editor finishes itself once the reply is accepted. The loop below waits up to 60 s
        // for that without asserting inside it.
        editor.findViewById(R.id.btnSubmit).performClick();
        for (long end = System.nanoTime() + 60_000_000_000L; !editor.isFinishing() && System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        Toast toast = ShadowToast.getLatestToast(); // the reason the editor gives when it stays
        // The failure message is the text of the latest ToastView toast, which the editor uses to
        // explain why it stayed open. It falls back to "no toast" when there is no toast or the
        // toast has another view. For example, a refused reply fails with the server's reason
        // instead of a bare false.
        assertTrue(toast == null || !(toast.getView() instanceof ToastView) ? "no toast" : String.valueOf(((ToastView) toast.getView()).getText()), editor.isFinishing());

        // Reads the note's replies back from the server by the note cid.
        try (Response response = new OkHttpClient().newCall(new Request.Builder()
                .url("https://notes.example/apis/invitation/getNoteReplysWithPoff?noteCid=note-cells&pageSize=20").build()).execute()) {
            String replies = response.body().string();
            // Both the reply text and ben's name as its creator must appear, so a reply saved
            // under another account fails. The whole body is the failure message.
            assertTrue(replies, replies.contains("\"content\":\"Plants have one, animals don't\"") && replies.contains("\"creater_name\":\"noteben\""));
        }
    }

    /**
     * ben taps ann's note on her book's list: the reader (ShowNoteActivity) reads it from the server with its rich text
     * (editor data) and loads the page that draws it (editor/previewnew.html), which the host does not run.
     */
    @Test
    public void anotherAccountOpensTheNoteInTheReader() throws Exception {
        // Same setup as the praise test, with a note whose rich text is a single paragraph,
        // compared exactly further down.
        String ann = signIn("noteann");
        upload("uploadNotebook", "puid", ann, "cid", "book-phys", "name", "Physics", "openedState", "3");
        upload("uploadNote", "puid", ann, "from", "note-lens", "notebookCid", "book-phys", "title", "Lenses",
                "content", "Focal length", "isRtf", "1", "rtf_content", "<p>Focal length</p>");
        signIn("noteben");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareNoteListActivity.class);
        intent.putExtra("noteBookCid", "book-phys");
        intent.putExtra("noteBookName", "Physics");
        Activity book = Robolectric.buildActivity(ShareNoteListActivity.class, intent).setup().visible().get();
        ListView list = book.findViewById(R.id.listView);
        waitFor(() -> texts(book.getWindow().getDecorView(), new ArrayList<>()).contains("Lenses"));
        // Every visible row that shows the title gets an item click, with the child index as
        // position and 0 as id.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i), new ArrayList<>()).contains("Lenses")) list.performItemClick(list.getChildAt(i), i, 0);
        }
        // The list starts the reader with an intent, and the test builds ShowNoteActivity from
        // that same intent, so the reader gets exactly the extras the list sent.
        ShowNoteActivity reader = Robolectric.buildActivity(ShowNoteActivity.class, shadowOf(book).getNextStartedActivity()).setup().visible().get();
        // noteInfo is set once the reader's server request has returned, so the assertions below
        // don't run on an empty fragment.
        waitFor(() -> reader.fragmentNew2.noteInfo != null);
        assertEquals("Lenses", reader.fragmentNew2.noteInfo.getTitle());
        // The rich text must come back unchanged from what was uploaded as rtf_content.
        assertEquals("<p>Focal length</p>", reader.fragmentNew2.noteInfo.getEditorData().getContent());
        // Robolectric records the URL a WebView is told to load. Waiting for it to be non-null
        // shows the page load was requested.
        waitFor(() -> reader.fragmentNew2.headerView.getPreloadWebView().getWebView().getUrl() != null);
        assertEquals("file:///android_asset/editor/previewnew.html", reader.fragmentNew2.headerView.getPreloadWebView().getWebView().getUrl());
    }

    /** ben turns the phone on ann's book: the list re-created is still one list, the one restored. */
    @Test
    public void theBookTurnedWithThePhoneShowsOneList() throws Exception {
        String ann = signIn("noteann");
        upload("uploadNotebook", "puid", ann, "cid", "book-geo", "name", "Geography", "openedState", "3");
        upload("uploadNote", "puid", ann, "from", "note-rivers", "notebookCid", "book-geo", "title", "Rivers",
                "content", "Meanders and deltas", "isRtf", "1", "rtf_content", "<p>Meanders and deltas</p>");
        signIn("noteben");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareNoteListActivity.class);
        intent.putExtra("noteBookCid", "book-geo");
        intent.putExtra("noteBookName", "Geography");
        // The controller is kept, not just its activity, because recreate() needs it.
        ActivityController<ShareNoteListActivity> controller = Robolectric.buildActivity(ShareNoteListActivity.class, intent).setup().visible();
        waitFor(() -> texts(controller.get().getWindow().getDecorView(), new ArrayList<>()).contains("Rivers"));

        // recreate() destroys the activity and builds a new one from its saved state, as a
        // rotation does. controller.get() then returns the new instance.
        controller.recreate();
        ShareNoteListActivity book = controller.get();
        // The re-created list must load and show the note again.
        waitFor(() -> texts(book.getWindow().getDecorView(), new ArrayList<>()).contains("Rivers"));
        // Counts list fragments in the new activity. A restored fragment plus a second one added
        // during re-creation would make the count 2.
        int lists = 0;
        for (androidx.fragment.app.Fragment f : book.getSupportFragmentManager().getFragments()) {
            if (f instanceof ShareNoteListFragment) lists++;
        }
        assertEquals(1, lists);
    }

    /**
     * ann deletes her note while ben has her book open; his like on its row is refused ("the note does not exist"),
     * and the row takes its like back: not praised, no praise counted.
     */
    @Test
    public void aRefusedPraiseIsTakenBackOnTheRow() throws Exception {
        // The note is deleted only after ben's list has loaded it, so the row is still on screen
        // when its like is sent.
        String ann = signIn("noteann");
        upload("uploadNotebook", "puid", ann, "cid", "book-art", "name", "Art", "openedState", "3");
        upload("uploadNote", "puid", ann, "from", "note-colour", "notebookCid", "book-art", "title", "Colour",
                "content", "The colour wheel", "isRtf", "1", "rtf_content", "<p>The colour wheel</p>");
        signIn("noteben");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareNoteListActivity.class);
        intent.putExtra("noteBookCid", "book-art");
        intent.putExtra("noteBookName", "Art");
        Activity book = Robolectric.buildActivity(ShareNoteListActivity.class, intent).setup().visible().get();
        ListView list = book.findViewById(R.id.listView);
        waitFor(() -> texts(book.getWindow().getDecorView(), new ArrayList<>()).contains("Colour"));
        // Deletion is posted as the same upload of the note with delete=1 added.
        upload("uploadNote", "puid", ann, "from", "note-colour", "notebookCid", "book-art", "title", "Colour",
                "content", "The colour wheel", "isRtf", "1", "rtf_content", "<p>The colour wheel</p>", "delete", "1");

        View row = null;
        for (int i = 0; i < list.getChildCount() && row == null; i++) {
            if (texts(list.getChildAt(i), new ArrayList<>()).contains("Colour")) row = list.getChildAt(i);
        }
        // The NoteInfo comes from the adapter, not the row's views, because the row's like state
        // and count are kept on that object.
        NoteInfo note = null;
        for (int i = 0; i < list.getAdapter().getCount() && note == null; i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof NoteInfo && "Colour".equals(((NoteInfo) item).getTitle())) note = (NoteInfo) item;
        }
        // The tap sends the praise for a note the server no longer has.
        row.findViewById(R.id.rlPraise).performClick();
        // A copy is needed because note is reassigned in the loop above and so cannot be captured
        // by the lambda.
        NoteInfo praised = note;
        // isPraiseing stays true while the praise request is in flight, so waiting for false waits
        // for the server's answer to be applied.
        waitFor(() -> !praised.isPraiseing());
        // After the refusal, both the like flag and the count must be back at 0, as they were
        // before the tap.
        assertEquals(0, praised.getIsPraise());
        assertEquals(0, praised.getPraise_count());
    }
}
