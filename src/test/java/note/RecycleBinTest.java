/*
 * Signs in account 7501 and uploads three notes: bin-1 live, bin-2 and bin-3 deleted, so
 * NoteRecycleRepository must count 2 in the bin. Restoring bin-2 lowers the count to 1, and
 * getNoteVersion then reads bin-2 with result 1. Clearing bin-3 for good drops the count to 0 and
 * its read result to 0, while bin-1 still reads with 1. await turns each LiveData call into its
 * finished value by observing it until a result that is not loading arrives.
 */
package note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import androidx.lifecycle.LiveData;

import com.elnoren.mobile.note.util.NoteApiCalls;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import java.util.concurrent.atomic.AtomicReference;

import app.net2.Resource2;
import app.note.repository.NoteRecycleRepository;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import study.FollowTest;

/** The recycle bin of the note list: its count, restoring a note from it and emptying it for good. */
@RunWith(RobolectricTestRunner.class)
public class RecycleBinTest {

    /**
     * Observed with observeForever, so no lifecycle owner is needed; the first result that is not
     * loading is kept and its data returned.
     */
    private static <T> T await(LiveData<Resource2<T>> data) throws Exception {
        AtomicReference<Resource2<T>> got = new AtomicReference<>();
        data.observeForever(r -> {
            if (r != null && !r.isLoading()) got.set(r);
        });
        FollowTest.await(() -> got.get() != null);
        assertNotNull(got.get());
        return got.get().data;
    }

    /** The sync's upload of a note (NoteUploader); delete=1 is a note deleted on the device. */
    private static void upload(String cid, String delete) throws Exception {
        // The cid travels as from, and the title is "Note " followed by the cid.
        HttpUrl url = HttpUrl.get("https://notes.example/apis/note/uploadNote").newBuilder()
                .addQueryParameter("from", cid).addQueryParameter("puid", "7501")
                .addQueryParameter("title", "Note " + cid).addQueryParameter("content", "text")
                .addQueryParameter("delete", delete).build();
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(200, response.code());
        }
    }

    private static int binCount() throws Exception {
        return await(NoteRecycleRepository.getInstance().getRecycleBinResourceCount()).getData().getCount();
    }

    private static int readResult(String cid) throws Exception {
        // Only the cid differs between reads; every other argument is the same fixed value each
        // time.
        return await(NoteApiCalls.getNoteVersion(cid, 0, 0, 0, 1080, 0, 0)).getResult();
    }

    @Test
    public void aRestoredNoteIsReadAgainAndAnEmptiedOneIsGoneForGood() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager.createInstance(app, null);
        Account account = new Account();
        account.setUid("7501");
        account.setPuid("7501");
        AccountManager.getInstance().account = account;
        upload("bin-1", "0");
        upload("bin-2", "1");
        upload("bin-3", "1");
        // bin-1 was uploaded with delete=0, so only bin-2 and bin-3 are counted.
        assertEquals(2, binCount());

        NoteRecycleRepository bin = NoteRecycleRepository.getInstance();
        assertEquals(1, await(bin.restoreRecycleNotes("bin-2")).getResult());
        assertEquals(1, binCount());
        // After the restore, bin-2 reads with result 1 like a live note.
        assertEquals(1, readResult("bin-2"));

        assertEquals(1, await(bin.clearRecycleBinNotes("bin-3", true)).getResult());
        assertEquals(0, binCount());
        // Once the bin is emptied, bin-3 reads with result 0 while its count has already left the
        // bin.
        assertEquals(0, readResult("bin-3"));
        assertEquals(1, readResult("bin-1")); // a note never deleted stays where it was
    }
}
