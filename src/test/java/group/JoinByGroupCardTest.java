package group;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttGroupInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.JoinGroupMiddleActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import attachment2.AttachmentOpener;
import app.sso.HttpHelper;
import study.FollowTest;

/**
 * A group's card, shared to someone who is not in the group (a chat's group attachment), opens the join page
 * (JoinGroupMiddleActivity: the group's name and maker), whose join button makes them a member.
 */
@RunWith(RobolectricTestRunner.class)
public class JoinByGroupCardTest {

    @Test
    public void theGroupCardJoinsTheGroup() throws Exception {
        Group group = GroupPageTest.madeGroup();
        String maker = AccountManager.getInstance().getAccount().getPuid();
        Account ben = new Account(); // another account opens the card
        String benPuid = String.valueOf(Long.parseLong(maker) + 7);
        ben.setUid(benPuid);
        ben.setPuid(benPuid);
        AccountManager.getInstance().account = ben;
        AttGroupInfo card = new AttGroupInfo();
        card.setGroupId(group.getId());
        card.setBbsId(group.getBbsid());
        card.setGroupName("Readers");
        Attachment attachment = new Attachment();
        attachment.setAtt_group(card);
        FragmentActivity chat = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AttachmentOpener.openGroupJoin(chat, attachment); // as a tap on the card in a chat opens it
        FollowTest.await(() -> shadowOf(chat).peekNextStartedActivity() != null);
        Intent opened = shadowOf(chat).getNextStartedActivity();
        JoinGroupMiddleActivity join = Robolectric.buildActivity(JoinGroupMiddleActivity.class, opened).setup().get();
        FollowTest.await(() -> join.nameView.getText().length() != 0);
        assertEquals("Readers", join.nameView.getText().toString());
        join.addButton.performClick();
        // the page opens the group once the join's answer came (left coming, it ran in the next test's setup)
        FollowTest.await(join::isFinishing);
        JSONObject circle = new JSONObject(HttpHelper.getText(ApiUrls.getCircleUrl(group.getId(), group.getBbsid(), benPuid, 256))).getJSONObject("data");
        assertEquals(1, circle.getInt("status_join"));
        assertEquals(2, circle.getInt("mem_count"));
    }
}
