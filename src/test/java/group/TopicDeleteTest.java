/*
 * Posts two topics, opens the newer one through the list's click listener, deletes it from its
 * body fragment, and waits for the body activity to finish. The reopened group page must then show
 * only the older topic. The server's recycle listing for the group must contain the deleted title.
 */
package group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.group.ui.TopicBodyFragment;
import com.elnoren.mobile.group.ui.TopicListActivity;
import com.elnoren.mobile.group.ui.TopicSubListFragment;
import com.elnoren.study.account.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.sso.HttpHelper;
import study.FollowTest;

/** A topic deleted by its writer on its page leaves the group's topics for the group's recycle bin. */
@RunWith(RobolectricTestRunner.class)
public class TopicDeleteTest {

    @Test
    public void aTopicDeletedOnItsPageLeavesTheGroup() throws Exception {
        Group group = GroupPageTest.madeGroup();
        GroupPageTest.post(group, "Reading list");
        GroupPageTest.post(group, "Lab notes");
        ActivityController<TopicListActivity> page = GroupPageTest.open(group);
        TopicSubListFragment list = page.get().fragment;
        // Waits up to 60 seconds for both posts, so that index 0 below refers to the newer one and
        // not to whichever loaded first.
        for (long end = System.nanoTime() + 60_000_000_000L; list.topics.size() < 2 && System.nanoTime() < end; ) GroupPageTest.idle();
        list.topicClickListener.onTopicClick(list.topics.get(0)); // Lab notes, the newest
        Intent opened = shadowOf(page.get()).getNextStartedActivity();
        TopicBodyActivity body = Robolectric.buildActivity(TopicBodyActivity.class, opened).setup().get();
        FollowTest.await(() -> body.currentFragment != null);
        TopicBodyFragment topic = (TopicBodyFragment) body.currentFragment;
        FollowTest.await(() -> topic.topicBody != null);
        topic.deleteTopic(); // as the Delete's confirmation (Delete) calls it
        // The body activity finishing is taken as the sign that the delete completed.
        FollowTest.await(() -> body.isFinishing());
        // The first page is torn down so the new one loads its list from the server instead of
        // keeping the old rows.
        page.pause().stop().destroy();

        page = GroupPageTest.open(group);
        list = page.get().fragment;
        // Waits only for a non-empty list, so the size assertion below still fails if the deleted
        // topic is present.
        for (long end = System.nanoTime() + 60_000_000_000L; list.topics.isEmpty() && System.nanoTime() < end; ) GroupPageTest.idle();
        assertEquals(1, list.topics.size());
        assertEquals("Reading list", list.topics.get(0).getTitle());
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String bin = HttpHelper.getText("https://group.example/apis/recycle/getRecycleDataList?puid=" + puid + "&bbsid=" + group.getBbsid());
        // The bin's response text doubles as the failure message, showing what the server
        // returned.
        assertTrue(bin, bin.contains("Lab notes"));
        page.pause().stop().destroy();
    }
}
