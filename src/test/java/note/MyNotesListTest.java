/*
 * Signs in, seeds the account's notes on the server with direct upload requests, then loads the
 * "Mine" list through the notes view model and checks what comes back. Three notes are uploaded:
 * two live and one flagged as deleted, so the list must hold two, with the later upload first. The
 * sign-in has to come first, because the uploads use the puid of the signed-in account, and the
 * view model asks as that user. The list's LiveData is observed forever, so its value arrives
 * without a lifecycle owner, and an AtomicReference carries it to the test thread.
 */
package note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.widget.EditText;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.note.bean.TDataDynamicList;
import com.elnoren.mobile.note.viewmodel.DynamicNoteViewModel;
import com.elnoren.mobile.study.account.LoginActivity;
import com.elnoren.mobile.study.account.StudyCertificationDelegate;
import com.elnoren.study.account.AccountManager;

import java.util.concurrent.atomic.AtomicReference;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import study.FollowTest;

/** The notes tab's "Mine" list (ShareDynamicListFragmentNew, list type 21): the account's own live notes, newest first. */
@RunWith(RobolectricTestRunner.class)
public class MyNotesListTest {

    /**
     * Sends one GET to the upload endpoint with the note's fields as query parameters: the cid
     * goes in "from", the book is always "0", and delete is "0" or "1". The response must be 200,
     * and try-with-resources closes it.
     */
    private static void upload(String puid, String cid, String title, String delete) throws Exception {
        HttpUrl url = HttpUrl.get("https://notes.example/apis/note/uploadNote").newBuilder()
                .addQueryParameter("from", cid).addQueryParameter("puid", puid).addQueryParameter("notebookCid", "0")
                .addQueryParameter("title", title).addQueryParameter("delete", delete).build();
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(200, response.code());
        }
    }

    @Test
    public void mineListsTheAccountsLiveNotesNewestFirst() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new StudyCertificationDelegate(app), null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get(); // the list asks as the signed-in user
        ((EditText) login.findViewById(R.id.et_account)).setText("mynotes");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        FollowTest.await(() -> !manager.isGuest());
        String puid = manager.getAccount().getPuid();
        upload(puid, "mine-1", "Week 1", "0");
        // Keeps the two live uploads apart in time, so that the expected order, Week 2 before Week
        // 1, has a gap to rest on.
        Thread.sleep(5);
        upload(puid, "mine-2", "Week 2", "0");
        // Flagged as deleted, this note is the one the list must leave out.
        upload(puid, "mine-3", "Thrown away", "1");

        AtomicReference<TDataDynamicList<DynamicDataInfo>> got = new AtomicReference<>();
        // observeForever needs no LifecycleOwner, and got::set keeps the latest value the list
        // posts.
        new DynamicNoteViewModel(app).loadUrlList(ApiUrls.getMeActivitysUrl(app, 20, "", 720, "", ""), 1, false, "t")
                .observeForever(got::set);
        // Waits until the list posts its first value; the reference stays null before then.
        FollowTest.await(() -> got.get() != null);
        TDataDynamicList<DynamicDataInfo> list = got.get();
        assertNotNull(list);
        assertEquals(1, list.getResult());
        // Three uploads minus the deleted one leave two entries.
        assertEquals(2, list.getData().getList().size());
        // Index 0 holds the newer live note, the one uploaded after the pause.
        assertEquals("Week 2", list.getData().getList().get(0).getNote().getTitle());
        assertEquals(2, list.getData().getList().get(0).getType());
        assertEquals(-1, list.getData().getIndex_updateTime());
    }
}
