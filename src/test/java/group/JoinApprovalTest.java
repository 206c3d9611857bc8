/*
 * Runs the join-request flow against the group server. The signed-in account makes a group that
 * checks its members, and a second account id asks to join it with a reason. The requests page is
 * then built and polled with FollowTest.await until its messages have loaded. The first test taps
 * agree on the first row and checks both the row's new label and the asker's join status on the
 * server. The second taps the list's footer and checks that the loaded requests stay the same.
 */
package group;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.GroupMessageActivity;
import com.elnoren.mobile.group.ui.GroupMessageFragment;
import com.elnoren.study.account.AccountManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.sso.HttpHelper;
import study.FollowTest;

/** The group requests page (GroupMessageActivity): a request to join a group that checks its members waits for its maker, who agrees. */
@RunWith(RobolectricTestRunner.class)
public class JoinApprovalTest {

    @Test
    public void theMakerAgreesAndTheAskerJoins() throws Exception {
        GroupPageTest.madeGroup(); // signs in
        // The asker id is derived from the maker's, so a maker of 610000123 gives an asker of
        // 610000124; the two accounts differ without a second sign-in.
        String maker = AccountManager.getInstance().getAccount().getPuid(), asker = String.valueOf(Long.parseLong(maker) + 1);
        // The first int argument is the group's check flag (1 here, so joins need approval). The
        // reply's data holds the id and bbsid that the join call needs.
        JSONObject made = new JSONObject(HttpHelper.getText(ApiUrls.buildAddCircleUrl(maker, "Chemists", 1, 1, "0", ""))).getJSONObject("data");
        String id = made.getString("id");
        HttpHelper.getText(ApiUrls.joinCircleUrl(asker, id, made.getString("bbsid")) + "&joinDesc=I%20teach");
        GroupMessageFragment page = (GroupMessageFragment) Robolectric.buildActivity(GroupMessageActivity.class).setup().get()
                .getSupportFragmentManager().findFragmentById(R.id.fl_container);
        FollowTest.await(() -> !page.messages.isEmpty());
        // Building the row through the adapter with no recycled view binds a fresh view to the
        // first message, so the list does not have to lay itself out.
        android.view.View row = page.adapter.getView(0, null, page.listView);
        assertEquals("申请加入：Chemists", ((TextView) row.findViewById(R.id.tvRequest)).getText().toString());
        assertEquals("验证信息：I teach", ((TextView) row.findViewById(R.id.tvRequestContent)).getText().toString());

        row.findViewById(R.id.button2).performClick(); // 同意
        // The click goes to the server, so the test waits for the first message's isCheck to turn
        // 1 rather than reading the row at once.
        FollowTest.await(() -> page.messages.get(0).getIsCheck() == 1);
        // The row is rebuilt because the earlier view was bound before the state changed.
        row = page.adapter.getView(0, null, page.listView);
        assertEquals("已同意", ((TextView) row.findViewById(R.id.button)).getText().toString());
        // The server's answer for the asker, not the page, confirms the join; status_join is
        // expected to be 1 once the asker is in.
        JSONObject group = new JSONObject(HttpHelper.getText("https://group.example/apis/group/circle?id=" + id + "&puid=" + asker));
        assertEquals(1, group.getJSONObject("data").getInt("status_join"));
    }

    @Test
    public void aTapOnTheListsEndKeepsThePage() throws Exception {
        GroupPageTest.madeGroup(); // signs in
        String maker = AccountManager.getInstance().getAccount().getPuid(), asker = String.valueOf(Long.parseLong(maker) + 1);
        JSONObject made = new JSONObject(HttpHelper.getText(ApiUrls.buildAddCircleUrl(maker, "Chemists", 1, 1, "0", ""))).getJSONObject("data");
        HttpHelper.getText(ApiUrls.joinCircleUrl(asker, made.getString("id"), made.getString("bbsid")) + "&joinDesc=I%20teach");
        GroupMessageFragment page = (GroupMessageFragment) Robolectric.buildActivity(GroupMessageActivity.class).setup().get()
                .getSupportFragmentManager().findFragmentById(R.id.fl_container);
        FollowTest.await(() -> !page.messages.isEmpty());
        // getCount includes the footer view, so the last position is the footer; tapping it must
        // leave the single request in place.
        int end = page.listView.getCount() - 1; // the footer, 没有更多内容了
        page.listView.performItemClick(page.footer, end, page.listView.getItemIdAtPosition(end));
        assertEquals(1, page.messages.size());
    }
}
