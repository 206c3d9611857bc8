/*
 * Reaches the native note editor the way a forwarded chat text does. openEditor builds
 * ForwardActivity with a SourceData holding one text line, clicks its Note target and builds
 * CreateNoteActivity from the intent started for a result. The tests type into the title and item
 * boxes, tap Done and poll the notes server's list for the signed-in puid until the note appears.
 * The second test first inserts a book into the local note database, picks it through
 * NoteBookSelectorActivity, and checks that Done stops at a bind-phone dialog until the account
 * has a phone.
 */
package note;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.forward.ForwardActivity;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.note.ui.NoteBookSelectorActivity;
import com.elnoren.study.account.AccountManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * A chat message forwarded to Note (the message menu's Forward, then Note) opens the older native editor (CreateNoteFragment):
 * a title and a line typed in its own boxes, Done saves the note and uploads it.
 */
@RunWith(RobolectricTestRunner.class)
public class ForwardToNoteJobTest {

    /**
     * Depth-first, and only views that are shown count, so a hidden label with the same text is
     * passed over. The first match is returned.
     */
    private static View withText(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Returns the reply body as text without checking the status, so an error reply simply fails
     * the later contains checks.
     */
    private static String get(String url) throws Exception {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().string();
        }
    }

    /** The native editor as a chat text's Forward, Note opens it. */
    private static CreateNoteActivity openEditor() {
        Application app = RuntimeEnvironment.getApplication();
        // the forward page as a chat text's Forward opens it (ChattingFragment: mode 4, the text selected)
        SourceData text = new SourceData();
        text.setTextContent(new ArrayList<>(Collections.singletonList("Hello Bob")));
        Intent toForward = new Intent(app, ForwardActivity.class).putExtra("sourceData", text).putExtra("forwardMode", 4);
        ForwardActivity forward = Robolectric.buildActivity(ForwardActivity.class, toForward).setup().visible().get();
        // The "Note" label itself may not be clickable, so the loop below climbs to the first
        // ancestor with a click listener.
        View note = withText(forward.getWindow().getDecorView(), "Note");
        while (!note.hasOnClickListeners()) note = (View) note.getParent();
        note.performClick();
        // Lets the click's work run so the editor's start is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The forward page starts the editor for a result; a null here would fail on
        // toEditor.intent.
        ShadowActivity.IntentForResult toEditor = shadowOf(forward).getNextStartedActivityForResult();
        CreateNoteActivity editor = Robolectric.buildActivity(CreateNoteActivity.class, toEditor.intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the editor turns to editing 100 ms after it opens
        return editor;
    }

    @Test
    public void doneSavesTheTypedNoteAndUploadsIt() throws Exception {
        // The puid is kept for the note-list query below.
        String puid = SignIn.as("note-forwarder");
        CreateNoteActivity editor = openEditor();

        ((EditText) editor.findViewById(R.id.etTitle)).setText("Lenses");
        ((EditText) editor.findViewById(R.id.et_item)).setText("Convex lenses converge light");
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.btnRight).performClick(); // Done
        // Starting empty makes the loop below run at least one round.
        String notes = "";
        // Polls for up to a minute of real time. Each round moves the looper's clock 20 ms,
        // sleeps, then fetches the list again.
        for (long end = System.nanoTime() + 60_000_000_000L; !notes.contains("Lenses") && System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
            notes = get("https://notes.example/apis/note/noteList?puid=" + puid + "&lastUpdateTime=0");
        }
        // The title is matched as a JSON field, so the text appearing elsewhere in the reply does
        // not count.
        assertTrue(notes, notes.contains("\"title\":\"Lenses\"") && notes.contains("Convex lenses converge light"));
        assertTrue(editor.isFinishing());
    }

    /**
     * A note saved into an open book (Public) needs a bound phone: Done asks to bind one and saves nothing; once the
     * account has its phone, Done uploads the note into the book picked on the folder picker.
     */
    @Test
    public void aNoteGoesIntoAPublicBookOnlyWithABoundPhone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String puid = SignIn.as("note-public-writer");
        // The DAO is cleared and the database initialised before the insert, so the book lands in
        // the database the editor's picker reads.
        NoteBookDao.instance = null;
        NoteDbHelper.getInstance(app).init(DbConfig.NOTE_DB_NAME, DbConfig.NOTE_DB_TABLES);
        NoteBook maths = new NoteBook();
        maths.setName("Maths");
        // Set to 3, the same state the book in FollowingFeedTest is uploaded with.
        maths.setOpenedState(3);
        NoteBookDao.getInstance(app).insertBook(maths); // as the folder editor keeps a new Public book
        CreateNoteActivity editor = openEditor();

        // The folder row is found by its current label, and the loop below climbs to its clickable
        // ancestor.
        View folder = withText(editor.getWindow().getDecorView(), "Root folder");
        while (!folder.hasOnClickListeners()) folder = (View) folder.getParent();
        folder.performClick();
        ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
        NoteBookSelectorActivity selector = Robolectric.buildActivity(NoteBookSelectorActivity.class, picker.intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView books = selector.findViewById(R.id.lvNoteBook);
        // Each adapter entry that is a NoteBook named Maths gets an item click, with the child at
        // the same index as its view.
        for (int i = 0; i < books.getAdapter().getCount(); i++) {
            Object book = books.getAdapter().getItem(i);
            if (book instanceof NoteBook && "Maths".equals(((NoteBook) book).getName())) books.performItemClick(books.getChildAt(i), i, 0);
        }
        // Returns the selector's result to the editor as its folder choice before the title and
        // text are typed.
        shadowOf(editor).receiveResult(picker.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) editor.findViewById(R.id.etTitle)).setText("Lenses");
        ((EditText) editor.findViewById(R.id.et_item)).setText("Convex lenses converge light");

        editor.findViewById(R.id.btnRight).performClick(); // Done
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "去绑定")); // bind a phone first
        // The editor staying open shows that this Done saved nothing.
        assertFalse(editor.isFinishing());

        ShadowDialog.getLatestDialog().dismiss();
        AccountManager.getInstance().getAccount().setPhone("13900000071"); // as Verify phone leaves the account
        // The same 1100 ms passes on the looper's clock and in real time, so the next tap comes
        // more than a second after the first on either clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Thread.sleep(1100); // Done ignores a second tap within a second
        editor.findViewById(R.id.btnRight).performClick();
        String notes = "";
        for (long end = System.nanoTime() + 60_000_000_000L; !notes.contains("Lenses") && System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
            notes = get("https://notes.example/apis/note/noteList?puid=" + puid + "&lastUpdateTime=0");
        }
        // The uploaded note must name the cid the local Maths book holds.
        assertTrue(notes, notes.contains("\"notebookCid\":\"" + maths.getCid() + "\""));
    }
}
