/*
 * Posts topics the way the topic editor does, through TopicUploader2, and reads the group's topic
 * list the way the list screen does, through TopicOffsetParser. Each test signs in a fresh random
 * account and creates a new group, so topics from other tests never reach its list. post waits on
 * the uploader's callback and hands back its TData. list returns titles and, optionally, the value
 * that asks for the next page. The checks cover newest-first order, one topic per uuid, keyword
 * search, paging, and refusal of non-members and of empty topics.
 */
package group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.fragment.app.FragmentActivity;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicEditResult;
import com.elnoren.mobile.group.TopicUploadParam;
import com.elnoren.mobile.group.TopicUploader2;
import com.elnoren.mobile.group.module.TopicOffsetData;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.loader.Result;
import com.gartetor.to.TData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicReference;

import app.group.ui.TopicOffsetParser;
import app.sso.HttpHelper;
import task.TaskCallback;
import study.FollowTest;

/** Topics: a member posts one the way the topic editor sends it (TopicUploader2), and the group's topic list has it. */
@RunWith(RobolectricTestRunner.class)
public class TopicsTest {

    /**
     * The application that the singletons are set up with and the parser is given.
     */
    private Application app;
    /**
     * The signed-in account's id, which is the poster by default and is put into every list
     * request.
     */
    private String puid;
    /**
     * The id of the group made for the test, read from the creation answer's data.bbsid.
     */
    private String bbsid;

    @Before
    public void setUp() throws Exception {
        // The lifecycle manager and account manager are set up before the account is stored into
        // the manager, which needs its instance.
        app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.createInstance(app, null);
        // nextInt(10000000) keeps the id between 620000000 and 629999999, for example 620001234,
        // so each run gets an account that no earlier run used.
        puid = String.valueOf(620000000 + ThreadLocalRandom.current().nextInt(10000000));
        Account account = new Account();
        account.setUid(puid);
        account.setPuid(puid);
        AccountManager.getInstance().account = account;
        // The group is created by this account, which makes it a member; the member-only check in
        // the second test relies on that.
        JSONObject made = new JSONObject(HttpHelper.getText(ApiUrls.buildAddCircleUrl(puid, "Physics 101", 0, 1, "0", "")));
        bbsid = made.getJSONObject("data").getString("bbsid");
    }

    /**
     * Sends one topic with the given poster and uuid through TopicUploader2.createTopic and blocks
     * until its callback answers.
     */
    private TData<TopicEditResult> post(String poster, String uuid, String title, String content) throws Exception {
        TopicUploadParam param = new TopicUploadParam();
        param.setGroupBBSId(bbsid);
        param.setPuid(poster);
        param.setUuid(uuid);
        param.setTitle(title);
        param.setContent(content);
        // Each post gets its own set-up FragmentActivity for the uploader.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The callback stores into an AtomicReference, and the wait below polls that reference
        // until it is set.
        AtomicReference<TData<TopicEditResult>> answer = new AtomicReference<>();
        new TopicUploader2(activity).createTopic(activity, param, new TaskCallback<TData<TopicEditResult>>() {
            @Override
            public void onComplete(TData<TopicEditResult> result) {
                answer.set(result);
            }

            @Override
            public void onError(Throwable e) {
                // An error becomes a TData holding only the exception's text, so callers check
                // getResult the same way for both outcomes.
                TData<TopicEditResult> failed = new TData<>();
                failed.setErrorMsg(String.valueOf(e));
                answer.set(failed);
            }
        });
        FollowTest.await(() -> answer.get() != null);
        return answer.get();
    }

    /** The group's topics as the topic list screen asks for them and reads them (TopicOffsetParser). */
    @SuppressWarnings("unchecked")
    private List<String> list(String keyword, String lastValue, int size, String[] next) throws Exception {
        // An empty lastValue asks for the first page. Passing a page's getLastValue back asks for
        // the page after it.
        String url = ApiUrls.buildTopicListUrl(bbsid, puid, keyword, 1080, lastValue, size, "", "", "", 0, 0);
        Result result = new Result();
        result.setRawData(HttpHelper.getText(url));
        TopicOffsetParser.parseTopicOffsets(app, result, Topic.class);
        // The parser must set status 1; any other status fails before the data is cast.
        assertEquals(1, result.getStatus());
        TopicOffsetData<Topic> data = (TopicOffsetData<Topic>) result.getData();
        // next is an array of one used as an out-parameter, filled only when a caller passes one.
        if (next != null) next[0] = data.getLastValue();
        List<String> titles = new ArrayList<>();
        for (Topic t : data.getList()) titles.add(t.getTitle());
        return titles;
    }

    @Test
    public void aPostedTopicIsListedNewestFirstAndOnceForItsUuid() throws Exception {
        TData<TopicEditResult> first = post(puid, "u-1", "Homework 1", "Due Monday");
        assertEquals(1, first.getResult());
        assertTrue(first.getData().getTopicId() > 0);
        assertEquals(1, post(puid, "u-2", "Lab safety", "Goggles on").getResult());
        // the editor retries with the same uuid: still one topic
        assertEquals(1, post(puid, "u-1", "Homework 1", "Due Monday").getResult());
        // Lab safety was posted after Homework 1, so newest first puts it first.
        assertEquals(List.of("Lab safety", "Homework 1"), list("", "", 20, null));
        // Goggles appears only in Lab safety's content, so the search must match content as well
        // as titles.
        assertEquals(List.of("Lab safety"), list("Goggles", "", 20, null));

        String[] next = new String[1];
        // With size 1, the first page holds only the newest topic, and next[0] is the value that
        // asks for the page after it.
        assertEquals(List.of("Lab safety"), list("", "", 1, next));
        // Passing that value back gives the one older topic.
        assertEquals(List.of("Homework 1"), list("", next[0], 1, null));
    }

    @Test
    public void onlyMembersPostAndAnEmptyTopicIsRefused() throws Exception {
        // 6299999 has seven digits, so it lies below the random range from 620000000 and never
        // names this group's maker.
        TData<TopicEditResult> stranger = post("6299999", "u-3", "Hello", "I am not in the group");
        assertEquals(0, stranger.getResult());
        // Null title and content are sent as they are, and the uploader must report 0.
        TData<TopicEditResult> empty = post(puid, "u-4", null, null);
        assertEquals(0, empty.getResult());
        // Neither refused post may appear in the group's list.
        assertTrue(list("", "", 20, null).isEmpty());
    }
}
