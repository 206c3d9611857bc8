/*
 * Walks the collection form through picking a parent note book and saving, then checks the
 * server's notebook list. A book inserted on the device first makes the picker offer it, and the
 * form starts titled "Root folder". Its title opens a dialog whose note book row starts the
 * selector for a result. The test builds the selector, taps the Physics row and hands the
 * selector's result back to the form by hand, after which the title must read Physics. Naming the
 * collection Optics and tapping Done must leave the server with an Optics entry whose pcid is the
 * cid of Physics.
 */
package note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static note.EditNoteJobTest.await;

import android.app.Application;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.ui.CreateNoteHeJiActivity;
import com.elnoren.mobile.note.ui.NoteBookSelectorActivity;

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

/**
 * The collection editor's folder (Root folder) opens its folder dialog, whose note book row opens the folder picker;
 * the book picked there names the editor, and the collection saved on Done is made on the server inside that book.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteCollectionFolderPickJobTest {

    @Test
    public void theCollectionGoesIntoTheBookPickedForIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String puid = SignIn.as("note-heji-folder");
        // Clearing the static DAO makes getInstance build a new one over the database set up on
        // the next line.
        NoteBookDao.instance = null;
        NoteDbHelper.getInstance(app).init(DbConfig.NOTE_DB_NAME, DbConfig.NOTE_DB_TABLES);
        NoteBook physics = new NoteBook();
        physics.setName("Physics");
        physics.setOpenedState(1);
        NoteBookDao.getInstance(app).insertBook(physics); // as the folder editor keeps a new book

        CreateNoteHeJiActivity form = Robolectric.buildActivity(CreateNoteHeJiActivity.class).setup().visible().get();
        await(form.titleView::hasOnClickListeners); // once the device's books are loaded
        assertEquals("Root folder", form.titleView.getText().toString());
        form.titleView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        form.createDialog.findViewById(R.id.rlNote).performClick();
        // Nothing is launched; the shadow records the intent and request code, which are later
        // needed to return the result.
        ShadowActivity.IntentForResult picker = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(NoteBookSelectorActivity.class.getName(), picker.intent.getComponent().getClassName());
        NoteBookSelectorActivity selector = Robolectric.buildActivity(NoteBookSelectorActivity.class, picker.intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView books = selector.findViewById(R.id.lvNoteBook);
        int row = -1;
        // The loop keeps the last matching row. The later row > 0 check proves that Physics was
        // found and also requires that it not be the first item.
        for (int i = 0; i < books.getAdapter().getCount(); i++) {
            Object book = books.getAdapter().getItem(i);
            if (book instanceof NoteBook && "Physics".equals(((NoteBook) book).getName())) row = i;
        }
        assertTrue(row > 0);
        books.performItemClick(books.getChildAt(row), row, 0);
        // Robolectric passes no results between activities, so the selector's result code and
        // intent are fed into the form's result handling, matched by the picker's intent.
        shadowOf(form).receiveResult(picker.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        // Runs the work the result posted, so the title reflects the chosen book before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Physics", form.titleView.getText().toString());

        ((EditText) form.findViewById(R.id.heji_name)).setText("Optics");
        shadowOf(Looper.getMainLooper()).idle();
        form.rightAction.performClick(); // Done
        await(form::isFinishing);
        // The list is fetched once, right after the form finishes, so the collection must already
        // be on the server by then.
        Request request = new Request.Builder().url("https://notes.example/apis/note/notebookList?puid=" + puid).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            String list = response.body().string();
            assertTrue(list, list.matches(".*\\{[^{}]*\"name\":\"Optics\"[^{}]*}.*"));
            // The two alternatives accept either field order inside one JSON object: [^{}]* keeps
            // pcid and name in the same braces, so {"pcid":"C","name":"Optics"} and
            // {"name":"Optics","pcid":"C"} both match, where C is the cid of Physics.
            assertTrue(list, list.matches(".*\\{[^{}]*\"pcid\":\"" + physics.getCid() + "\"[^{}]*\"name\":\"Optics\"[^{}]*}.*"
                    + "|.*\\{[^{}]*\"name\":\"Optics\"[^{}]*\"pcid\":\"" + physics.getCid() + "\"[^{}]*}.*"));
        }
    }
}
