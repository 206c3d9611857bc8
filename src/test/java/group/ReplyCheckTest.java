/*
 * Exercises reply approval across the server and the review screen. As the maker it posts a topic,
 * reads the topic's uuid from the group page, and turns on reply approval over HTTP. A second
 * account then joins and replies, and the reply must be missing from the topic's replies. The
 * review activity is opened with the group and routing type 1 and polled until the reply shows;
 * Publish is pressed and the server must then list the reply. The private find helper locates
 * visible text in the view tree.
 */
package group;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.topic.TopicCheckAndReplyTabActivity;
import com.elnoren.mobile.group.ui.TopicListActivity;
import com.elnoren.mobile.group.ui.TopicSubListFragment;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.sso.HttpHelper;
import study.FollowTest;

/**
 * Replies waiting for approval (TopicCheckAndReplyTabActivity, opened by the topic management page's review item with
 * the group): with the group's replies needing a manager's approval, a member's reply waits there under its topic, and
 * the maker's Publish lists it under the topic.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplyCheckTest {

    @Test
    public void aMembersReplyWaitsForTheMakersPublish() throws Exception {
        Group group = GroupPageTest.madeGroup();
        Account maker = AccountManager.getInstance().getAccount();
        GroupPageTest.post(group, "Reading list");
        ActivityController<TopicListActivity> page = GroupPageTest.open(group);
        TopicSubListFragment list = page.get().fragment;
        FollowTest.await(() -> !list.topics.isEmpty());
        String uuid = list.topics.get(0).getUuid();
        // The topic list page is closed once the uuid is read, because only the uuid is needed
        // afterward.
        page.pause().stop().destroy();
        // the manage page's switch Replies need approval (GroupManageActivity.setTopicReplyNeedCheck)
        HttpHelper.getText("https://group-api.example/apis/circle/updateCircleExtend?puid=" + maker.getPuid() + "&bbsid=" + group.getBbsid() + "&replyNeedCheck=1");
        // The second account's puid is the maker's plus one; for example, a maker puid of 100
        // gives 101. Long.parseLong throws if the puid is not numeric.
        String ann = String.valueOf(Long.parseLong(maker.getPuid()) + 1);
        HttpHelper.getText(ApiUrls.joinCircleUrl(ann, group.getId(), group.getBbsid()));
        HttpHelper.getText("https://group.example/apis/group/topicUuidReply?topicUUID=" + uuid + "&puid=" + ann + "&content=" + URLEncoder.encode("I can bring maps", "UTF-8"));
        String replies = "https://group.example/apis/invitation/getReplys2?uuid=" + uuid;
        // With approval on, the pending reply must not yet appear among the topic's replies. This
        // is the state the final assertion reverses.
        assertFalse(HttpHelper.getText(replies).contains("I can bring maps"));

        Bundle args = new Bundle(); // as the topic management page hands it on for the replies' review
        args.putParcelable("group", group);
        // Reply review uses routingType 1 here, while TopicCheckTest passes 0 for topic review.
        args.putInt("routingType", 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicCheckAndReplyTabActivity.class).putExtras(args);
        // visible() attaches the window, so the isShown() checks inside find can succeed.
        TopicCheckAndReplyTabActivity review = Robolectric.buildActivity(TopicCheckAndReplyTabActivity.class, intent).setup().visible().get();
        View row = null;
        // Polls for up to 60 seconds, idling between tries, until the reply text is found. On
        // timeout, row stays null and the next assertion reports it.
        for (long end = System.nanoTime() + 60_000_000_000L; (row = find(review.getWindow().getDecorView(), "I can bring maps")) == null && System.nanoTime() < end; ) GroupPageTest.idle();
        assertNotNull("the review lists the member's reply", row);
        assertNotNull("under its topic", find(review.getWindow().getDecorView(), "Reading list"));
        // find returns the first visible Publish label in depth-first order. If none is shown, the
        // call throws before any click.
        find(review.getWindow().getDecorView(), "Publish").performClick();
        // The reply leaving the review list is taken as the sign that the publish request
        // finished.
        FollowTest.await(() -> find(review.getWindow().getDecorView(), "I can bring maps") == null);
        assertTrue(HttpHelper.getText(replies).contains("I can bring maps"));
    }

    /**
     * Searches depth-first from v and returns the first visible TextView whose text equals the
     * given string, or null if there is none. contentEquals compares characters, so styled text
     * still matches.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
