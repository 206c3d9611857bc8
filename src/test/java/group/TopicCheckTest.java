/*
 * Turns on topic approval for a maker's group, then posts a topic as a second account by swapping
 * the manager's account field and swapping it back. The topic must be missing from the server's
 * topic list until the maker publishes it from the review activity. After that, the group's page
 * must list it first. The private find helper locates visible text in the view tree.
 */
package group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.topic.TopicCheckListActivity;
import com.elnoren.mobile.group.ui.TopicListActivity;
import com.elnoren.mobile.group.ui.TopicSubListFragment;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.sso.HttpHelper;
import study.FollowTest;

/**
 * Topics waiting for approval (TopicCheckListActivity, opened by the topic management page's review item with the
 * group): with the group's topics needing a manager's approval, a member's topic waits there, and the maker's
 * Publish puts it on the group's page.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicCheckTest {

    @Test
    public void aMembersTopicWaitsForTheMakersPublish() throws Exception {
        Group group = GroupPageTest.madeGroup();
        Account maker = AccountManager.getInstance().getAccount();
        String ann = String.valueOf(Long.parseLong(maker.getPuid()) + 1);
        // the manage page's switch Topics need approval (GroupManageActivity.setTopicNeedCheck)
        HttpHelper.getText("https://group-api.example/apis/circle/updateCircleExtend?puid=" + maker.getPuid() + "&bbsid=" + group.getBbsid() + "&topicNeedCheck=1");
        HttpHelper.getText(ApiUrls.joinCircleUrl(ann, group.getId(), group.getBbsid()));
        // The member account has only uid and puid set, both to the second id. post runs while it
        // is the current account.
        Account member = new Account();
        member.setUid(ann);
        member.setPuid(ann);
        AccountManager.getInstance().account = member;
        GroupPageTest.post(group, "Field trip");
        // The maker is put back right after posting, so the review and the later page load run as
        // the maker.
        AccountManager.getInstance().account = maker;
        String listed = "https://group.example/apis/group/topicList?puid=" + maker.getPuid() + "&bbsid=" + group.getBbsid();
        // With approval on, the pending topic must be missing from the maker's view of the topic
        // list.
        assertFalse(HttpHelper.getText(listed).contains("Field trip"));

        Bundle args = new Bundle(); // as the topic management page hands it on
        args.putParcelable("group", group);
        // Topic review uses routingType 0 here, while ReplyCheckTest passes 1 for reply review.
        args.putInt("routingType", 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicCheckListActivity.class).putExtras(args);
        // visible() attaches the window, so the isShown() checks inside find can pass.
        TopicCheckListActivity review = Robolectric.buildActivity(TopicCheckListActivity.class, intent).setup().visible().get();
        View row = null;
        // Polls for up to 60 seconds for the title to show. On timeout, row stays null and the
        // assertion below fails with its message.
        for (long end = System.nanoTime() + 60_000_000_000L; (row = find(review.getWindow().getDecorView(), "Field trip")) == null && System.nanoTime() < end; ) GroupPageTest.idle();
        assertNotNull("the review lists the member's topic", row);
        find(review.getWindow().getDecorView(), "Publish").performClick();
        // The title leaving the review list is taken as the sign that the publish finished.
        FollowTest.await(() -> find(review.getWindow().getDecorView(), "Field trip") == null);

        ActivityController<TopicListActivity> page = GroupPageTest.open(group);
        TopicSubListFragment list = page.get().fragment;
        FollowTest.await(() -> !list.topics.isEmpty());
        assertEquals("Field trip", list.topics.get(0).getTitle());
        page.pause().stop().destroy();
    }

    /**
     * Searches depth-first for the first visible TextView whose characters equal text, and returns
     * null if none matches.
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
