package note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.library.app.FragmentContainerActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.ui.NoteBookEditActivity;
import com.elnoren.mobile.note.ui.NoteListResultFragment;

import app.database.DbConfig;
import app.database.NoteDbHelper;
import java.util.ArrayList;
import java.util.List;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import study.FollowTest;

/**
 * A note book made on its edit screen, as the Notebooks list's New folder opens it: no name, no Save; a name and
 * "Shared with friends" make a book that the server keeps with that openedState (1). A second book made after it,
 * My notes shows both rows on the screen (the book rows were a tall stack of all their views, so the first book fell
 * below the screen's end and a tap on it found nothing).
 */
@RunWith(RobolectricTestRunner.class)
public class NoteBookEditJobTest {

    @Test
    public void aNewBookIsSavedWithWhoMayReadIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String puid = SignIn.as("notebookedit");
        NoteDbHelper.instance = null; // the note database, as the app opens it at start
        NoteBookDao.instance = null;
        NoteDbHelper.getInstance(app).init(DbConfig.NOTE_DB_NAME, DbConfig.NOTE_DB_TABLES);

        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        NoteBookEditActivity.startWithParent(null, list, null, 636); // NoteListResultFragment.createNoteBook at the top level
        Intent intent = shadowOf(list).getNextStartedActivity();
        NoteBookEditActivity editor = Robolectric.buildActivity(NoteBookEditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(editor.findViewById(R.id.btnRight).isClickable()); // no name yet
        ((EditText) editor.findViewById(R.id.editName)).setText("Chemistry");
        editor.findViewById(R.id.ll_shareToFriend).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.findViewById(R.id.btnRight).isClickable());
        editor.findViewById(R.id.btnRight).performClick();
        FollowTest.await(() -> editor.isFinishing());
        assertTrue(editor.isFinishing());

        NoteBook book = NoteBookDao.getInstance(app).findByName(null, "Chemistry");
        assertEquals(1, book.getOpenedState());
        String books = "";
        for (long end = System.nanoTime() + 60_000_000_000L; !books.contains("Chemistry") && System.nanoTime() < end; ) { // the screen closes as the upload starts
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            Request request = new Request.Builder().url("https://notes.example/apis/note/notebookList?puid=" + puid).build();
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                books = response.body().string();
            }
        }
        assertTrue(books, books.matches(".*\\{[^{}]*\"name\":\"Chemistry\"[^{}]*\"openedState\":1[^{}]*}.*"));

        NoteBookEditActivity.startWithParent(null, list, null, 636);
        NoteBookEditActivity second = Robolectric.buildActivity(NoteBookEditActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) second.findViewById(R.id.editName)).setText("Biology");
        shadowOf(Looper.getMainLooper()).idle();
        second.findViewById(R.id.btnRight).performClick();
        FollowTest.await(() -> second.isFinishing());
        Intent open = new Intent(app, FragmentContainerActivity.class).putExtra("fragment", NoteListResultFragment.class)
                .putExtra("extras", new Bundle()); // Me, Notebooks
        ListView rows = Robolectric.buildActivity(FragmentContainerActivity.class, open).setup().visible().get().findViewById(R.id.lvTopic);
        List<String> shown = new ArrayList<>();
        for (long end = System.nanoTime() + 60_000_000_000L; !(shown.contains("Chemistry") && shown.contains("Biology")) && System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            shown = texts(rows, new ArrayList<>());
        }
        assertTrue(shown.toString(), shown.contains("Chemistry") && shown.contains("Biology"));
    }

    private static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView && v.isShown()) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }
}
