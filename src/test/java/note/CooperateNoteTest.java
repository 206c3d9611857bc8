/*
 * Robolectric tests drive NoteCooperateRepository against the test notes server. A note is
 * uploaded over HTTP for its maker, the current account is switched by swapping AccountManager's
 * account, and each repository LiveData is read through a blocking await. The first test adds,
 * lists and removes members, and checks that a member sees the note but cannot add others. The
 * second adds members through CooperateNoteMemberViewModel and checks that a member picked again
 * is listed once, both in the model and on the server.
 */
package note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import androidx.lifecycle.LiveData;

import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.CooperateNoteMember;
import com.elnoren.mobile.note.bean.CooperateNoteMembers;
import com.elnoren.mobile.note.viewmodel.CooperateNoteMemberViewModel;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.to.TData;
import com.gartetor.to.TDataPageOffList;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.net2.Resource2;
import app.note.repository.NoteCooperateRepository;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import study.FollowTest;

/** Cooperative notes: the maker adds and removes members; a member finds the note among their cooperative notes. */
@RunWith(RobolectricTestRunner.class)
public class CooperateNoteTest {

    /**
     * Sets the current account without any server login: a new Account whose uid and puid are both
     * the given id, so later repository calls go out as that user.
     */
    private static void signInAs(String puid) {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager.createInstance(app, null);
        Account account = new Account();
        account.setUid(puid);
        account.setPuid(puid);
        AccountManager.getInstance().account = account;
    }

    /**
     * Observes forever and keeps the latest result that is not loading, polls until one arrives,
     * then returns its data; the observer is never removed. The data may still be null if the
     * result carries none.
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

    /**
     * Lists each cooperator as "puid/type" in server order; in these tests the maker is type 1 and
     * every added member is type 0.
     */
    private static List<String> members(String noteCid) throws Exception {
        TData<CooperateNoteMembers> answer = await(NoteCooperateRepository.getInstance().getCooperateMembers(noteCid, "7401"));
        List<String> puids = new ArrayList<>();
        for (CooperateNoteMember m : answer.getData().getCooperators()) puids.add(m.getPuid() + "/" + m.getType());
        return puids;
    }

    @Test
    public void theMakerSharesANoteWithMembersAndTakesOneOffAgain() throws Exception {
        // The "from" parameter becomes the note's cid, which the repository calls below use to
        // find the note.
        HttpUrl upload = HttpUrl.get("https://notes.example/apis/note/uploadNote").newBuilder()
                .addQueryParameter("from", "coop-note-1").addQueryParameter("puid", "7401")
                .addQueryParameter("title", "Group project plan").addQueryParameter("content", "Tasks for the week").build();
        // The upload must succeed with HTTP 200 before any member call, because those calls refer
        // to this note.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(upload).build()).execute()) {
            assertEquals(200, response.code());
        }
        signInAs("7401");
        NoteCooperateRepository repo = NoteCooperateRepository.getInstance();

        // A result of 1 means the maker's call to add two comma-separated puids was accepted.
        assertEquals(1, await(repo.addCooperateMembers("coop-note-1", "7402,7403", "7401")).getResult());
        assertEquals(List.of("7401/1", "7402/0", "7403/0"), members("coop-note-1"));

        signInAs("7402"); // a member finds it among their cooperative notes, and may not add others
        // As 7402, the list of cooperative notes holds exactly this one note, found by its title.
        TDataPageOffList<NoteInfo> mine = await(repo.getNoteList(null, 20, 1080, null));
        assertEquals(1, mine.getData().getList().size());
        assertEquals("Group project plan", mine.getData().getList().get(0).getTitle());
        // The same add call made by a member returns 0 and changes nothing.
        assertEquals(0, await(repo.addCooperateMembers("coop-note-1", "7404", "7402")).getResult());

        signInAs("7401");
        // Back as the maker, removing 7403 returns 1 and leaves the maker and 7402.
        assertEquals(1, await(repo.removeCooperateMember("coop-note-1", "7403", "7401")).getResult());
        assertEquals(List.of("7401/1", "7402/0"), members("coop-note-1"));
    }

    @Test
    public void aMemberPickedAgainOnTheAddPageIsListedOnce() throws Exception {
        HttpUrl upload = HttpUrl.get("https://notes.example/apis/note/uploadNote").newBuilder()
                .addQueryParameter("from", "coop-note-2").addQueryParameter("puid", "7411")
                .addQueryParameter("title", "Lab rota").addQueryParameter("content", "Who cleans when").build();
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(upload).build()).execute()) {
            assertEquals(200, response.code());
        }
        signInAs("7411");
        assertEquals(1, await(NoteCooperateRepository.getInstance().addCooperateMembers("coop-note-2", "7412", "7411")).getResult());

        // The model is told the note and its maker before it loads the members.
        CooperateNoteMemberViewModel model = new CooperateNoteMemberViewModel(RuntimeEnvironment.getApplication());
        model.setNoteCid("coop-note-2");
        model.setCreaterPuid("7411");
        AtomicReference<Object> loaded = new AtomicReference<>();
        // The test waits for the first members load to emit before it adds anyone.
        model.loadMembers("coop-note-2").observeForever(loaded::set);
        FollowTest.await(() -> loaded.get() != null);

        ArrayList<ContactPersonInfo> picked = new ArrayList<>();
        // 7412 was added above, so the picked list repeats an existing member next to a new one,
        // 7413.
        for (String puid : new String[] {"7412", "7413"}) { // 7412 is a member already
            ContactPersonInfo person = new ContactPersonInfo();
            person.setPuid(puid);
            picked.add(person);
        }
        AtomicReference<TData<String>> added = new AtomicReference<>();
        model.addMembers(picked).observeForever(added::set);
        FollowTest.await(() -> added.get() != null);
        assertEquals(1, added.get().getResult());

        List<String> listed = new ArrayList<>();
        for (CooperateNoteMember m : model.members) listed.add(m.getPuid());
        // Both the model's list and the server's list have 7412 exactly once, with the new member
        // appended after it.
        assertEquals(List.of("7411", "7412", "7413"), listed);
        assertEquals(List.of("7411/1", "7412/0", "7413/0"), members("coop-note-2"));
    }
}
