/*
 * Signs in one account and uploads Physics (openedState 3) and Maths (openedState 1), each with a
 * child book linked through pcid, then signs in as a second account. openCard builds a note book
 * attachment, hands it to AttachmentOpener.openNoteBook from a bare activity, checks that
 * ShareNoteListActivity was started and builds that page from the intent. Maths must reach the
 * page's fixed message with no Algebra row, while Physics must list Optics. Clicking Optics opens
 * Optics' own page, which must show the same message and the name Optics. waitFor drives the main
 * looper while polling, and texts collects a view tree's visible text.
 */
package note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import attachment2.AttachmentOpener;

import com.elnoren.mobile.R;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.ui.ShareNoteListActivity;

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

/**
 * A book forwarded in a chat, as the second account opens its card (AttachmentOpener.openNoteBook): the book's page
 * (ShareNoteListActivity) lists the books inside it that open to him by their openedState, a public one's, not a
 * friends-only one's for one who is not a friend; a listed book's row opens its own page.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedBookFoldersTest {

    private static void waitFor(Supplier<Boolean> done) throws Exception {
        // 60_000_000_000 nanoseconds is 60 seconds; each pass runs main-looper tasks due within 20
        // ms and then sleeps 20 ms of real time so work on other threads can proceed.
        for (long end = System.nanoTime() + 60_000_000_000L; !done.get() && System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // If the deadline passed first, this assert fails the test.
        assertTrue(done.get());
    }

    /** What the device's sync sends for a new book (its fields as query parameters). */
    private static void uploadBook(String... params) throws Exception {
        HttpUrl.Builder url = HttpUrl.get("https://notes.example/apis/note/uploadNotebook").newBuilder();
        // Params are read as name and value pairs, so they must come in even numbers.
        for (int i = 0; i < params.length; i += 2) url.addQueryParameter(params[i], params[i + 1]);
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url.build()).build()).execute()) {
            // Success is judged from "result":1 in the body, not from the status code.
            assertTrue(response.body().string().contains("\"result\":1"));
        }
    }

    private static List<String> texts(View v, List<String> out) {
        // Only shown TextViews with text count, so text in hidden views never satisfies a wait.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    /** The book card's tap in the chat: the opener starts the book's page, which the test brings up. */
    private static Activity openCard(Activity chat, String cid, String name) {
        NoteBook book = new NoteBook();
        book.setCid(cid);
        book.setName(name);
        AttachmentOpener.openNoteBook(chat, ForwardAttachmentFactory.createNoteBookAttachment(book));
        Intent started = shadowOf(chat).getNextStartedActivity();
        // The intent's class is checked before it is built, so a wrong target fails here rather
        // than later.
        assertEquals(ShareNoteListActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ShareNoteListActivity.class, started).setup().visible().get();
    }

    @Test
    public void theForwardedBookListsOnlyTheBooksThatOpenToTheReader() throws Exception {
        // The first account's puid owns all four uploaded books.
        String ann = SignIn.as("noteamy");
        uploadBook("puid", ann, "cid", "book-phys2", "name", "Physics", "openedState", "3");
        uploadBook("puid", ann, "cid", "book-optics", "name", "Optics", "pcid", "book-phys2", "openedState", "3");
        uploadBook("puid", ann, "cid", "book-maths", "name", "Maths", "openedState", "1");
        uploadBook("puid", ann, "cid", "book-algebra", "name", "Algebra", "pcid", "book-maths", "openedState", "1");
        SignIn.as("notebert");
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();

        Activity maths = openCard(chat, "book-maths", "Maths"); // friends only: bert is none of amy's friends
        // Maths has openedState 1 and the second account is not the first account's friend, so no
        // books are listed and the page reaches its fixed message.
        waitFor(() -> texts(maths.getWindow().getDecorView(), new ArrayList<>()).contains("亲，小伙伴还没有共享笔记哦"));
        assertFalse(texts(maths.getWindow().getDecorView(), new ArrayList<>()).contains("Algebra"));

        Activity physics = openCard(chat, "book-phys2", "Physics");
        waitFor(() -> texts(physics.getWindow().getDecorView(), new ArrayList<>()).contains("Optics"));
        ListView list = physics.findViewById(R.id.listView);
        // Only the list's current child views are scanned, and the row showing Optics is clicked
        // at its position.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i), new ArrayList<>()).contains("Optics")) list.performItemClick(list.getChildAt(i), i, 0);
        }
        // The row click only records the intent, so Optics' page is built from it.
        Intent next = shadowOf(physics).getNextStartedActivity();
        Activity optics = Robolectric.buildActivity(ShareNoteListActivity.class, next).setup().visible().get();
        waitFor(() -> texts(optics.getWindow().getDecorView(), new ArrayList<>()).contains("亲，小伙伴还没有共享笔记哦"));
        // Optics has no child books, so its page shows the fixed message together with its own
        // name.
        assertTrue(texts(optics.getWindow().getDecorView(), new ArrayList<>()).contains("Optics"));
    }
}
