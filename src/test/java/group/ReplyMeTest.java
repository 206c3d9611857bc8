/*
 * Signed in as a group's maker, it posts a topic, and a second account joins and replies to it
 * over HTTP. It then opens the replies-to-me activity and checks that its fragment lists exactly
 * that reply, with the replier's name and the topic's title.
 */
package group;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.NewReplyMeListFragment;
import com.elnoren.mobile.group.ui.ReplyMeAndMyReplyActivity;
import com.elnoren.study.account.AccountManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.sso.HttpHelper;
import study.FollowTest;

/** Replies to me (ReplyMeAndMyReplyActivity, as the messages' reply row opens it): a member's reply to the user's topic. */
@RunWith(RobolectricTestRunner.class)
public class ReplyMeTest {

    @Test
    public void aMembersReplyToMyTopicIsListed() throws Exception {
        Group group = GroupPageTest.madeGroup();
        AccountManager.getInstance().getAccount().setFid("1000"); // the unit a sign-in gives
        GroupPageTest.post(group, "Reading list");
        String me = AccountManager.getInstance().getAccount().getPuid(), ann = String.valueOf(Long.parseLong(me) + 1);
        HttpHelper.getText(ApiUrls.joinCircleUrl(ann, group.getId(), group.getBbsid()));
        // The topic's uuid comes from the first entry of data.list in the topic list, which holds
        // only the topic posted above.
        String uuid = new JSONObject(HttpHelper.getText("https://group.example/apis/group/topicList?bbsid=" + group.getBbsid() + "&puid=" + me))
                .getJSONObject("data").getJSONArray("list").getJSONObject(0).getString("uuid");
        HttpHelper.getText("https://group.example/apis/group/topicUuidReply?puid=" + ann + "&topicUUID=" + uuid + "&content=Page%2012%20too");
        ReplyMeAndMyReplyActivity activity = Robolectric.buildActivity(ReplyMeAndMyReplyActivity.class).setup().get();
        NewReplyMeListFragment page = activity.replyMeFragment;
        // Waits until the fragment's load fills replyList, then requires exactly one entry.
        FollowTest.await(() -> !page.replyList.isEmpty());
        assertEquals(1, page.replyList.size());
        // Rendering row 0 through the adapter, with the list view as parent, checks the author
        // text the user would see. For example, a replier with puid 101 shows as User 101.
        android.view.View row = page.replyAdapter.getView(0, null, page.listView);
        assertEquals("User " + ann, ((TextView) row.findViewById(R.id.tvAuthor)).getText().toString());
        assertEquals("Reading list", page.replyList.get(0).getTopic().gettTitle());
    }
}
