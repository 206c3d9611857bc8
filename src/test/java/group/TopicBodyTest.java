/*
 * Follows a topic from the group's list into its detail screen: the row's click listener starts
 * the body activity, which is built from the recorded intent. On that screen it checks the topic
 * text, praises the topic and confirms the count on the server. It then opens the reply editor,
 * submits a reply, and checks both the fragment's replies and the server's list. A final raw
 * request checks that the server refuses a reply from an account outside the group.
 */
package group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.group.ui.TopicBodyFragment;
import com.elnoren.mobile.group.ui.TopicListActivity;
import com.elnoren.mobile.group.ui.TopicSubListFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.sso.HttpHelper;
import study.FollowTest;

/** A topic's page (TopicBodyActivity), opened from its row on the group's page: its text, a praise, a reply. */
@RunWith(RobolectricTestRunner.class)
public class TopicBodyTest {

    @Test
    public void aTopicIsReadPraisedAndRepliedTo() throws Exception {
        Group group = GroupPageTest.madeGroup();
        GroupPageTest.post(group, "Reading list");
        ActivityController<TopicListActivity> page = GroupPageTest.open(group);
        TopicSubListFragment list = page.get().fragment;
        FollowTest.await(() -> !list.topics.isEmpty());
        list.topicClickListener.onTopicClick(list.topics.get(0)); // the row's tap
        // Robolectric records the started intent instead of launching it, so the body activity is
        // built from that intent to get the same extras.
        Intent opened = shadowOf(page.get()).getNextStartedActivity();
        TopicBodyActivity body = Robolectric.buildActivity(TopicBodyActivity.class, opened).setup().get();
        // The body's fragment, and then its loaded topic, arrive asynchronously, so each is
        // awaited before use.
        FollowTest.await(() -> body.currentFragment != null);
        TopicBodyFragment topic = (TopicBodyFragment) body.currentFragment;
        FollowTest.await(() -> topic.topicBody != null);
        assertEquals("Chapter one by Friday", ((TextView) topic.getView().findViewById(R.id.tvContent)).getText().toString());

        topic.praiseButton.performClick();
        // The praise count leaving zero marks the praise request as done. The server check then
        // requires exactly one praise.
        FollowTest.await(() -> topic.topicBody.getPraise_count() != 0);
        String uuid = list.topics.get(0).getUuid();
        JSONObject onServer = new JSONObject(HttpHelper.getText("https://group.example/apis/topic/getTopic?uuid=" + uuid)).getJSONObject("data");
        assertEquals(1, onServer.getInt("praise_count"));

        topic.getView().findViewById(R.id.etReplyText).performClick(); // the reply bar opens the editor
        FollowTest.await(() -> topic.replyEditorFragment.getView() != null);
        // The field is looked up inside the editor fragment's view, which uses the same
        // etReplyText id as the reply bar on the topic view.
        EditText field = topic.replyEditorFragment.getView().findViewById(R.id.etReplyText);
        field.setText("See you there");
        topic.replyEditorFragment.getView().findViewById(R.id.btnSubmit).performClick();
        FollowTest.await(() -> !topic.replies.isEmpty());
        assertEquals("See you there", topic.replies.get(0).getContent());
        JSONObject replies = new JSONObject(HttpHelper.getText("https://group.example/apis/invitation/getReplys2?uuid=" + uuid)).getJSONObject("data");
        assertEquals("See you there", replies.getJSONArray("list").getJSONObject(0).getString("content"));
        // Only the maker has joined this group, so puid 1 is an outsider. The server's answer must
        // contain Join the group.
        assertTrue(HttpHelper.getText("https://group.example/apis/group/topicUuidReply?topicUUID=" + uuid + "&puid=1&content=x").contains("Join the group"));
        page.pause().stop().destroy();
    }
}
