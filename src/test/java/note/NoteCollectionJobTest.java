/*
 * Signs a user in, types a collection name into the create form and presses Done, then pumps the
 * main looper until the form finishes or a minute passes. It then fetches the user's notebook list
 * from the server with OkHttp and checks that one JSON object in it holds the name, category 5 and
 * the author. The cid taken from that same list goes into a NoteBook that is handed to the
 * collection's info page. A toast count that does not change while the page loads is read as the
 * page loading without error.
 */
package note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.ui.CreateNoteHeJiActivity;
import com.elnoren.mobile.note.ui.NoteHeJiInfoActivity;

import java.time.Duration;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A new collection (CreateNoteHeJiActivity): its name typed, Done makes it on the server, a category 5 book by its author. */
@RunWith(RobolectricTestRunner.class)
public class NoteCollectionJobTest {

    @Test
    public void doneMakesTheCollectionOnTheServer() throws Exception {
        // SignIn.as returns the puid that the server query below uses to list this user's books.
        String puid = SignIn.as("note-heji");
        CreateNoteHeJiActivity form = Robolectric.buildActivity(CreateNoteHeJiActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.heji_name)).setText("Optics");
        // Idling once lets the text change reach any watcher before Done is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        form.rightAction.performClick(); // Done
        // 60_000_000_000 ns is 60 s. Each pass advances the paused main looper by 20 ms and also
        // sleeps 20 ms of real time, so background work can finish and post back. The loop exits
        // as soon as the form is finishing.
        for (long end = System.nanoTime() + 60_000_000_000L; !form.isFinishing() && System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(form.isFinishing());
        Request request = new Request.Builder().url("https://notes.example/apis/note/notebookList?puid=" + puid).build();
        String books;
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            books = response.body().string();
            // Each field is matched inside one brace pair with no nested braces, so all three must
            // belong to the same book. The pattern also fixes their order as name, category,
            // author.
            assertTrue(books, books.matches(".*\\{[^{}]*\"name\":\"Optics\"[^{}]*\"category\":5[^{}]*\"authorName\":\"note-heji\"[^{}]*}.*"));
        }

        // opened from Notebooks as a category 5 book: its page reads the collection from the server without an error
        java.util.regex.Matcher cid = java.util.regex.Pattern.compile("\"cid\":\"([^\"]+)\"[^{}]*\"name\":\"Optics\"").matcher(books);
        // The cid pattern only matches a cid that comes before "Optics" in the same object, so the
        // cid found belongs to that book.
        assertTrue(books, cid.find());
        NoteBook book = new NoteBook();
        book.setCid(cid.group(1));
        book.setName("Optics");
        book.setCategory(5);
        // ShadowToast counts every toast shown during the test, so the count before the page opens
        // serves as the baseline.
        int toasts = ShadowToast.shownToastCount();
        Robolectric.buildActivity(NoteHeJiInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NoteHeJiInfoActivity.class).putExtra("noteBook", book)).setup();
        // Here there is no condition to wait for. 100 passes of 20 ms give the page about two
        // seconds of both looper time and real time.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertEquals("no error on the collection's page", toasts, ShadowToast.shownToastCount());
    }
}
