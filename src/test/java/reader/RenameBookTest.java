/*
 * Holds two tests on shelf data. The first stores a book with the shelf DAO and opens the rename
 * screen with its id in the extra. It checks that the toolbar's right action (Save) is disabled
 * for a blank name and enabled for a real one, then reads the saved title back through
 * SqliteBookDao. The second sets an account on AccountManager, posts 21 book records for it with
 * HttpUtil2, then pulls the server books into the shelf and counts them.
 */
package reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.elnoren.bookshelf.RenameBookActivity;
import com.elnoren.bookshelf.ShelfSyncManager;
import com.elnoren.bookshelf.dao.WidgetShelfDao;
import com.elnoren.dao.SqliteBookDao;
import com.elnoren.document.Book;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.HttpUtil2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import study.FollowTest;

import java.util.HashMap;
import java.util.Map;

/** Rename (a shelf row's swipe button): Save stays off for an empty name; a new name is kept for the book. */
@RunWith(RobolectricTestRunner.class)
public class RenameBookTest {

    @Test
    public void anEmptyNameCantBeSavedAndANewOneIsKept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        Book book = new Book();
        book.setSsid("b81");
        book.setTitle("optics-notes.pdf");
        book.setBookType(2);
        // No file path is set, because the rename screen only needs the stored row found by ssid
        // "b81".
        new WidgetShelfDao(app).insert(book);

        RenameBookActivity activity = Robolectric.buildActivity(RenameBookActivity.class,
                new Intent(app, RenameBookActivity.class).putExtra(RenameBookActivity.BOOK_ID_EXTRA, "b81")).setup().get();
        EditText name = activity.findViewById(com.gartetor.R.id.et_name);
        // The name field fills in after setup, so the test waits for text before comparing it.
        FollowTest.await(() -> name.getText().length() > 0);
        assertEquals("optics-notes.pdf", name.getText().toString());

        // Two spaces count as blank, so Save must stay disabled just as for an empty name.
        name.setText("  ");
        assertFalse(activity.toolbar.getRightAction().isEnabled());
        name.setText("Optics notes");
        assertTrue(activity.toolbar.getRightAction().isEnabled());
        activity.toolbar.getRightAction().performClick();
        // Save ends the activity, and its result code must be RESULT_OK.
        FollowTest.await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Reading through a different DAO shows the new title reached storage for id b81.
        assertEquals("Optics notes", new SqliteBookDao(app).getBook("b81").getTitle());
    }

    /** The cloud shelf's sync (leaving the shelf and opening it again) brings every book of a shelf longer than a page. */
    @Test
    public void theSyncBringsEveryBookOfAShelfOfTwentyOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        // The manager is created before its account field is assigned directly, without any
        // sign-in flow.
        AccountManager.createInstance(app, null);
        Account account = new Account();
        account.setUid("54900081");
        account.setPuid("54900081");
        account.setName("reader-sync");
        AccountManager.getInstance().account = account;
        // Builds a JSON array of 21 records with keys s1 to s21, putting a comma before every
        // record but the first. Each content value is JSON text escaped inside a string; for
        // example, record 3 carries {"title":"Store book 3"}.
        StringBuilder data = new StringBuilder("[");
        for (int i = 1; i <= 21; i++) {
            data.append(i == 1 ? "" : ",").append("{\"uid\":\"54900081\",\"src\":11,\"op\":1,\"key\":\"s").append(i)
                    .append("\",\"content\":\"{\\\"title\\\":\\\"Store book ").append(i).append("\\\"}\"}");
        }
        Map<String, String> params = new HashMap<>();
        params.put("data", data.append("]").toString());
        HttpUtil2.post("https://apps.library.example/apis/app/recordUserBooks.jspx?", params);

        WidgetShelfDao shelf = new WidgetShelfDao(app);
        ShelfSyncManager.getInstance().pullServerBooks(app, shelf);
        // Exactly 21 must arrive: every posted record becomes one shelf book, with none missing
        // and none doubled.
        assertEquals(21, shelf.getAllshelfbooks().size());
    }
}
