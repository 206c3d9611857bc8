/*
 * Makes a group through GroupPageTest.madeGroup, has two more users join it with the server's join
 * call, and opens GroupInfoActivity with the group in an "args" bundle. It then waits for the
 * profile fragment's member list and flattens each row to name and manager value. The expected
 * list is a header row, then the maker with manager value 5, then the two joiners with 0, in the
 * order they joined.
 */
package group;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupMember;
import com.elnoren.mobile.group.ui.GroupInfoActivity;
import com.elnoren.mobile.group.ui.GroupProfileFragment;
import com.elnoren.study.account.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.sso.HttpHelper;
import study.FollowTest;

/** The group's members, as its page's group info (GroupInfoActivity, as the group page's viewGroupProfile opens it) lists them. */
@RunWith(RobolectricTestRunner.class)
public class GroupMembersTest {

    @Test
    public void theGroupInfoListsItsMakerAndTheMembersWhoJoined() throws Exception {
        Group group = GroupPageTest.madeGroup();
        // The header row expected below reads 3, the same as this count.
        group.setMem_count(3); // as the group list hands it on
        String maker = AccountManager.getInstance().getAccount().getPuid();
        // Joiner ids are the maker's puid plus 1 and plus 2, for example 650001234 gives 650001235
        // and 650001236; madeGroup always makes a numeric puid between 650000000 and 659999999, so
        // both parse and differ from the maker's.
        String ann = String.valueOf(Long.parseLong(maker) + 1), bob = String.valueOf(Long.parseLong(maker) + 2);
        HttpHelper.getText(ApiUrls.joinCircleUrl(ann, group.getId(), group.getBbsid()));
        HttpHelper.getText(ApiUrls.joinCircleUrl(bob, group.getId(), group.getBbsid()));
        Bundle args = new Bundle();
        args.putParcelable("group", group); // as TopicSubListFragment.viewGroupProfile opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupInfoActivity.class).putExtra("args", args);
        GroupProfileFragment info = Robolectric.buildActivity(GroupInfoActivity.class, intent).setup().get().profileFragment;
        // Four rows are the header plus the three people.
        FollowTest.await(() -> info.members.size() >= 4);
        List<String> shown = new ArrayList<>();
        // Turning each row into "name/manager" lets one assertEquals check content and order
        // together.
        for (GroupMember m : info.members) shown.add(m.getName() + "/" + m.getManager());
        assertEquals(List.of("Members(3 people)/0", "User " + maker + "/5", "User " + ann + "/0", "User " + bob + "/0"), shown);
    }
}
