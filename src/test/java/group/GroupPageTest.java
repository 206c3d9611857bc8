package group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicUploadParam;
import com.elnoren.mobile.group.TopicUploader2;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.mobile.group.branch.ResourceTopicListFragment;
import com.elnoren.mobile.group.ui.CreateTopicActivity;
import com.elnoren.mobile.group.ui.GroupResourceFragmentNew;
import com.elnoren.mobile.group.ui.TopicListActivity;
import com.elnoren.mobile.group.ui.TopicSubListFragment;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.PersonGroupDataManager;

import java.time.Duration;
import java.util.concurrent.ThreadLocalRandom;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.contacts.PersonGroupDao;
import app.contacts.PersonInGroupDao;
import app.database.ChatDatabase;
import app.database.DbConfig;
import app.sso.HttpHelper;
import task.TaskCallback;
import study.FollowTest;

/** A group's page (TopicListActivity), opened as the group list opens it: its search header over the list, its title bar's buttons, its topics. */
@RunWith(RobolectricTestRunner.class)
public class GroupPageTest {

    @Test
    public void theGroupPageOpensWithItsSearchHeader() throws Exception {
        Group group = madeGroup();
        post(group, "Reading list"); // an empty page stops on the colour the code hides
        ActivityController<TopicListActivity> controller = open(group);
        TopicSubListFragment page = controller.get().fragment;
        // the page is made and resumed: its search header stands over the list, the title bar's menu and new-topic buttons are found
        assertNotNull(page.searchHeaderView.getParent());
        assertEquals(R.id.btnRight, page.rightButton.getId());
        assertEquals(R.id.btnRight2, page.rightButton2.getId());
        assertEquals(View.GONE, page.getView().findViewById(R.id.viewReload).getVisibility());
        controller.pause().stop().destroy(); // its loads end with it
    }

    /**
     * Its maker, whose account has a phone (as a code sign-in leaves it), has posted a topic (an empty page stops on the
     * colour the code hides); on the page the new-topic button opens the topic editor, a title and text are typed and
     * sent: the editor closes with the new topic, and the page lists it first, over the other.
     */
    @Test
    public void aTopicPostedFromTheGroupPageIsListed() throws Exception {
        Group group = madeGroup();
        AccountManager.getInstance().getAccount().setName("Zoe");
        AccountManager.getInstance().getAccount().setPhone("13800001111");
        post(group, "Reading list");
        ActivityController<TopicListActivity> controller = open(group);
        TopicSubListFragment page = controller.get().fragment;
        FollowTest.await(() -> !page.topics.isEmpty());
        page.rightButton2.performClick();
        Intent editorIntent = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        CreateTopicActivity editor = Robolectric.buildActivity(CreateTopicActivity.class, editorIntent).setup().get();
        type(editor, editor.titleEdit, "Week two");
        type(editor, editor.contentEdit, "Chapter two by Monday");
        editor.sendView.performClick();
        FollowTest.await(() -> editor.isFinishing());
        shadowOf(controller.get()).receiveResult(editorIntent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the page refreshes 0.8 s after the editor's answer
        FollowTest.await(() -> page.topics.size() >= 2);
        assertEquals("Week two", page.topics.get(0).getTitle());
        assertEquals("Reading list", page.topics.get(1).getTitle());
        assertEquals(View.VISIBLE, page.contentView.getVisibility());
        controller.pause().stop().destroy();
    }

    /**
     * Enter the group (the made-group page's button): the group's topics page lists the posted topic, its resources page
     * the group's top folder, empty, with the tip to add to it (its maker may add folders).
     */
    @Test
    public void enterTheGroupShowsItsTopicsAndResources() throws Exception {
        Group group = madeGroup();
        post(group, "Reading list");
        Intent intent = GroupUtils.createTopicListIntentForGroup(RuntimeEnvironment.getApplication(), group);
        ActivityController<com.elnoren.mobile.group.branch.TopicListActivity> controller =
                Robolectric.buildActivity(com.elnoren.mobile.group.branch.TopicListActivity.class, intent).setup();
        ResourceTopicListFragment pages = controller.get().resourceTopicListFragment;
        FollowTest.await(() -> !pages.pages.isEmpty());
        TopicSubListFragment topics = (TopicSubListFragment) pages.pages.get(0);
        GroupResourceFragmentNew resources = (GroupResourceFragmentNew) pages.pages.get(1);
        FollowTest.await(() -> !topics.topics.isEmpty() && resources.folder.getSubResource() != null);
        assertEquals("Reading list", topics.topics.get(0).getTitle());
        assertEquals(0, resources.folder.getSubResource().size());
        assertEquals(View.VISIBLE, resources.emptyTip.getVisibility());
        controller.pause().stop().destroy();
    }

    /** Opened with the group's ids only (a web page's CLIENT_OPEN_GROUP), the page loads the group and takes its spinner down. */
    @Test
    public void aGroupOpenedByItsIdsHidesItsSpinnerOnceLoaded() throws Exception {
        Group group = madeGroup();
        post(group, "Reading list");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.elnoren.mobile.group.branch.TopicListActivity.class)
                .putExtra("groupId", group.getId()).putExtra("bbsId", group.getBbsid()).putExtra("name", group.getName());
        ActivityController<com.elnoren.mobile.group.branch.TopicListActivity> controller =
                Robolectric.buildActivity(com.elnoren.mobile.group.branch.TopicListActivity.class, intent).setup();
        com.elnoren.mobile.group.branch.TopicListActivity page = controller.get();
        FollowTest.await(() -> page.resourceTopicListFragment != null || page.topicSubListFragment != null);
        assertEquals(View.GONE, page.loadingView.getVisibility());
        controller.pause().stop().destroy();
    }

    /** A topic's praise from its row (the row's praise button, onPraiseClick): the row counts it once the server has it. */
    @Test
    public void aTopicPraisedFromItsRowIsCounted() throws Exception {
        Group group = madeGroup();
        post(group, "Reading list");
        ActivityController<TopicListActivity> controller = open(group);
        TopicSubListFragment page = controller.get().fragment;
        FollowTest.await(() -> !page.topics.isEmpty());
        Topic topic = page.topics.get(0);
        page.praiseTopic(topic);
        FollowTest.await(() -> topic.getIsPraise() == 1);
        assertEquals(1, topic.getPraise_count());
        controller.pause().stop().destroy();
    }

    /** Its maker posts a topic, as the topic editor sends it. */
    static void post(Group group, String title) throws Exception {
        TopicUploadParam topic = new TopicUploadParam();
        topic.setGroupBBSId(group.getBbsid());
        topic.setPuid(AccountManager.getInstance().getAccount().getPuid());
        topic.setUuid("t-" + System.nanoTime());
        topic.setTitle(title);
        topic.setContent("Chapter one by Friday");
        boolean[] posted = new boolean[1];
        FragmentActivity editor = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new TopicUploader2(editor).createTopic(editor, topic, new TaskCallback<Object>() {
            @Override
            public void onComplete(Object result) {
                posted[0] = true;
            }

            @Override
            public void onError(Throwable e) {
            }
        });
        FollowTest.await(() -> posted[0]);
    }

    /** Types into a field as a user does: a tap focuses it (Robolectric's activity answers getCurrentFocus from its shadow). */
    static void type(Activity activity, EditText field, String text) {
        field.requestFocus();
        shadowOf(activity).setCurrentFocus(field);
        field.setText(text);
    }

    static void idle() throws InterruptedException {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A group made by a signed-in user, as the group list hands it to its page. */
    static Group madeGroup() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.createInstance(app, null);
        String me = String.valueOf(650000000 + ThreadLocalRandom.current().nextInt(10000000));
        Account account = new Account();
        account.setUid(me);
        account.setPuid(me);
        AccountManager.getInstance().account = account;
        return madeGroup(me);
    }

    /** A group made by the account now signed in (me). */
    static Group madeGroup(String me) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the contacts database of this test's application, as DbConfig.initDatabases opens it
        ChatDatabase.instance3 = null;
        PersonGroupDao.instance = null;
        PersonInGroupDao.instance = null;
        PersonGroupDataManager.resetState();
        ChatDatabase.getInstance(app).init(DbConfig.CONTACT_DB_NAME, DbConfig.CONTACT_DB_TABLES);
        JSONObject data = new JSONObject(HttpHelper.getText(ApiUrls.buildAddCircleUrl(me, "Readers", 0, 1, "0", "")))
                .getJSONObject("data");
        Group group = new Group();
        group.setId(data.getString("id"));
        group.setBbsid(data.getString("bbsid"));
        group.setName("Readers");
        return group;
    }

    static ActivityController<TopicListActivity> open(Group group) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicListActivity.class).putExtra("group", group);
        return Robolectric.buildActivity(TopicListActivity.class, intent).setup();
    }
}
