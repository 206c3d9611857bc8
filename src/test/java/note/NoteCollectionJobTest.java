package note;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.ui.CreateNoteHeJiActivity;

import java.time.Duration;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A new collection (CreateNoteHeJiActivity): its name typed, Done makes it on the server, a category 5 book by its author. */
@RunWith(RobolectricTestRunner.class)
public class NoteCollectionJobTest {

    @Test
    public void doneMakesTheCollectionOnTheServer() throws Exception {
        String puid = SignIn.as("note-heji");
        CreateNoteHeJiActivity form = Robolectric.buildActivity(CreateNoteHeJiActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.heji_name)).setText("Optics");
        shadowOf(Looper.getMainLooper()).idle();
        form.rightAction.performClick(); // Done
        for (int i = 0; i < 300 && !form.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(form.isFinishing());
        Request request = new Request.Builder().url("https://notes.example/apis/note/notebookList?puid=" + puid).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            String books = response.body().string();
            assertTrue(books, books.matches(".*\\{[^{}]*\"name\":\"Optics\"[^{}]*\"category\":5[^{}]*\"authorName\":\"note-heji\"[^{}]*}.*"));
        }
    }
}
