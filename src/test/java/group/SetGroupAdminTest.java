/*
 * Covers the admins page in three scenarios, each starting from a fresh group made by the
 * signed-in account, with the creator id set to that account. The activity receives a Bundle under
 * args holding groupInfo, and the fragment is fetched from its container. The shown helper turns
 * members into name/manager strings, with null entries becoming the add row, so whole lists can be
 * compared in order.
 */
package group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupMember;
import com.elnoren.mobile.group.ui.GroupMemberActivity;
import com.elnoren.mobile.group.ui.SetGroupAdminActivity;
import com.elnoren.mobile.group.ui.SetGroupAdminFragment;
import com.elnoren.study.account.AccountManager;
import com.gartetor.widget.SwipeListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.sso.HttpHelper;
import study.FollowTest;

/** The group's admins page (SetGroupAdminActivity, as the group info's admins row opens it): its maker over its admins, one taken off by its Delete swipe button, one added by picking a member. */
@RunWith(RobolectricTestRunner.class)
public class SetGroupAdminTest {

    @Test
    public void theMakerListsItsAdminsAndUnsetsOne() throws Exception {
        Group group = GroupPageTest.madeGroup();
        String maker = AccountManager.getInstance().getAccount().getPuid(), ann = String.valueOf(Long.parseLong(maker) + 1);
        HttpHelper.getText(ApiUrls.joinCircleUrl(ann, group.getId(), group.getBbsid()));
        // Making the second account an admin on the server before the page opens gives the list a
        // second row to delete.
        HttpHelper.getText(ApiUrls.setManagerUrl(group.getId(), maker, ann, 1)); // as the member page's Appoint does
        // Set before putParcelable, so the group handed to the activity carries the signed-in
        // account as creator.
        group.setCreaterId(maker);
        Bundle args = new Bundle();
        args.putParcelable("groupInfo", group);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetGroupAdminActivity.class).putExtra("args", args);
        SetGroupAdminFragment page = (SetGroupAdminFragment) Robolectric.buildActivity(SetGroupAdminActivity.class, intent).setup().get()
                .getSupportFragmentManager().findFragmentById(R.id.fl_container);
        // Three entries are expected: the maker at manager value 5, the admin at 1, and the null
        // add row last.
        FollowTest.await(() -> page.members.size() >= 3);
        assertEquals(List.of("User " + maker + "/5", "User " + ann + "/1", "+"), shown(page.members));

        // Tapping Delete on the view rendered for position 1, the appointed admin, unsets that
        // account. The list then falls to the maker and the add row.
        page.memberAdapter.getView(1, null, page.listView).findViewById(R.id.tvDelete).performClick();
        FollowTest.await(() -> page.members.size() <= 2);
        assertEquals(List.of("User " + maker + "/5", "+"), shown(page.members));
        // The manager list the server returns must now hold a single entry.
        JSONObject kept = new JSONObject(HttpHelper.getText(ApiUrls.buildCircleManagersUrl(group.getId(), maker, 1, 40)));
        assertEquals(1, kept.getJSONObject("data").getJSONArray("list").length());
    }

    /** The maker's add row opens the member page to pick from; the member tapped there is made an admin. */
    @Test
    public void theMakerPicksAMemberToBeAdmin() throws Exception {
        Group group = GroupPageTest.madeGroup();
        String maker = AccountManager.getInstance().getAccount().getPuid(), ann = String.valueOf(Long.parseLong(maker) + 1);
        HttpHelper.getText(ApiUrls.joinCircleUrl(ann, group.getId(), group.getBbsid()));
        group.setCreaterId(maker);
        Bundle args = new Bundle();
        args.putParcelable("groupInfo", group);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetGroupAdminActivity.class).putExtra("args", args);
        SetGroupAdminActivity admins = Robolectric.buildActivity(SetGroupAdminActivity.class, intent).setup().get();
        SetGroupAdminFragment page = (SetGroupAdminFragment) admins.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        FollowTest.await(() -> page.members.size() >= 2);
        assertEquals(List.of("User " + maker + "/5", "+"), shown(page.members));

        // Only the maker is listed here, so position 1 is the add row. Tapping it starts the
        // member page for a result.
        page.memberAdapter.getView(1, null, page.listView).findViewById(R.id.rlAddAdmin).performClick();
        Intent pick = shadowOf(admins).getNextStartedActivityForResult().intent;
        GroupMemberActivity picker = Robolectric.buildActivity(GroupMemberActivity.class, pick).setup().get();
        SwipeListView list = picker.fragment.memberListView;
        FollowTest.await(() -> picker.fragment.members.size() >= 3);
        // performItemClick takes an adapter position that includes the header views, which is why
        // the header count is added rather than indexing members directly.
        int row = list.getHeaderViewsCount() + 2; // under the count row and the maker
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
        assertTrue(picker.isFinishing());
        // Robolectric does not pass results between separately built activities, so the picker's
        // result code and intent are delivered to the admins activity by hand.
        shadowOf(admins).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        FollowTest.await(() -> page.members.size() >= 3);
        // After the pick, the new admin is listed before the maker, the reverse of the order the
        // member page shows below.
        assertEquals(List.of("User " + ann + "/1", "User " + maker + "/5", "+"), shown(page.members));
        args.putInt("intent_from", 44028); // the member page, as the group info's member row opens it
        GroupMemberActivity members = Robolectric.buildActivity(GroupMemberActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupMemberActivity.class).putExtra("args", args)).setup().get();
        FollowTest.await(() -> members.fragment.members.size() >= 3);
        // The member page, opened with the same args plus intent_from, must also show the new
        // admin at manager value 1.
        assertEquals(List.of("User " + maker + "/5", "User " + ann + "/1"), GroupMemberManageTest.shown(members.fragment.members));
    }

    /** A turned phone recreates the page: the system restores the admins page, and it stays the only one. */
    @Test
    public void aTurnedPhoneKeepsOneAdminsPage() throws Exception {
        Group group = GroupPageTest.madeGroup();
        group.setCreaterId(AccountManager.getInstance().getAccount().getPuid());
        Bundle args = new Bundle();
        args.putParcelable("groupInfo", group);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetGroupAdminActivity.class).putExtra("args", args);
        // recreate() tears the activity down and rebuilds it from saved state. The count of admins
        // fragments would fail if the restore added a second one.
        SetGroupAdminActivity admins = Robolectric.buildActivity(SetGroupAdminActivity.class, intent).setup().recreate().get();
        assertEquals(1, admins.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof SetGroupAdminFragment).count());
    }

    /**
     * Returns one string per member: the name, a slash, then the manager value. For example, User
     * 101 with manager 1 gives User 101/1.
     */
    static List<String> shown(List<GroupMember> members) {
        List<String> shown = new ArrayList<>();
        for (GroupMember m : members) shown.add(m == null ? "+" : m.getName() + "/" + m.getManager()); // null: the add-admin row
        return shown;
    }
}
