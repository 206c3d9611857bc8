/*
 * Signs in a fixed account before each test and uploads notes straight to the server's uploadNote
 * endpoint with OkHttp, passing the fields as query parameters. Notes are read back through
 * NoteApiCalls.getNoteVersion, taking the first value that is not loading. Two uploads of one cid
 * must give the second content with version 2. A note uploaded with delete 1 must give result 0.
 */
package note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import androidx.lifecycle.LiveData;

import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.util.NoteApiCalls;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.to.TData;

import java.util.concurrent.atomic.AtomicReference;

import app.net2.Resource2;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import study.FollowTest;

/** Reading a note the sync uploaded: the detail request NoteApiCalls makes (getOpenedNote) and its NoteInfo. */
@RunWith(RobolectricTestRunner.class)
public class NoteReadTest {

    @Before
    public void signIn() {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager.createInstance(app, null);
        Account account = new Account();
        account.setUid("7101");
        account.setPuid("7101");
        AccountManager.getInstance().account = account;
    }

    /** What the note sync sends when it uploads a note (NoteUploader: the note's fields as query parameters). */
    private static void upload(String cid, String title, String content, String delete) throws Exception {
        // HttpUrl encodes each value, so the spaces, colons and parentheses in the content reach
        // the server intact. The cid travels as the "from" parameter.
        HttpUrl url = HttpUrl.get("https://notes.example/apis/note/uploadNote").newBuilder()
                .addQueryParameter("from", cid).addQueryParameter("puid", "7101")
                .addQueryParameter("notebookCid", "0").addQueryParameter("title", title)
                .addQueryParameter("content", content).addQueryParameter("delete", delete).build();
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            // A status other than 200 stops the test before any read.
            assertEquals(200, response.code());
        }
    }

    /**
     * Observes the LiveData forever and keeps the first non-null value that is not loading, while
     * FollowTest.await polls until one is set. The observer is never removed.
     */
    private static Resource2<TData<NoteInfo>> read(String cid) throws Exception {
        AtomicReference<Resource2<TData<NoteInfo>>> got = new AtomicReference<>();
        LiveData<Resource2<TData<NoteInfo>>> data = NoteApiCalls.getNoteVersion(cid, 0, 0, 0, 1080, 0, 0);
        data.observeForever(r -> {
            if (r != null && !r.isLoading()) got.set(r);
        });
        FollowTest.await(() -> got.get() != null);
        return got.get();
    }

    @Test
    public void theLatestVersionOfAnUploadedNoteIsRead() throws Exception {
        upload("note-read-1", "Lab notes", "Titration: 12.4 ml", "0");
        upload("note-read-1", "Lab notes", "Titration: 12.6 ml (repeated)", "0");

        Resource2<TData<NoteInfo>> answer = read("note-read-1");
        assertNotNull(answer);
        assertEquals(1, answer.data.getResult());
        NoteInfo note = answer.data.getData();
        assertEquals("note-read-1", note.getCid());
        assertEquals("Lab notes", note.getTitle());
        assertEquals("Titration: 12.6 ml (repeated)", note.getContent());
        // Each upload of the same cid adds a version, so two uploads give version 2.
        assertEquals(2, note.getVersion());
        assertEquals("7101", note.getCreaterPuid());
    }

    @Test
    public void aNoteInTheRecycleBinIsNotRead() throws Exception {
        upload("note-read-2", "Old draft", "to be thrown away", "1");

        Resource2<TData<NoteInfo>> answer = read("note-read-2");
        assertNotNull(answer);
        assertEquals(0, answer.data.getResult());
    }
}
