/*
 * Robolectric tests of GroupInfoActivity in its member-list mode and of GroupMemberSearchActivity.
 * The first test makes a group through GroupPageTest.madeGroup, has two more users join it through
 * the join URL, reads the maker's rights back from the server and opens the list with them. It
 * then removes one member and promotes another using rows drawn by the list's adapter, confirms
 * each in a CustomerDialog, and checks the result both on screen and on the server. The second
 * test types a keyword, fires the keyboard's search action and reads the search history. shown and
 * button read the fragment's members and adapter directly.
 */
package group;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.GroupMember;
import com.elnoren.mobile.group.ui.GroupInfoActivity;
import com.elnoren.mobile.group.ui.GroupMemberSearchActivity;
import com.elnoren.mobile.group.ui.GroupProfileFragment;
import com.elnoren.study.account.AccountManager;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.sso.HttpHelper;
import chat.listener2.SearchParams;
import search.SearchHistoryDao;
import study.FollowTest;

/**
 * The member list the manage page's Members row opens (GroupInfoActivity in its member-list mode): its maker removes
 * one member and makes another an admin with the rows' swipe buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupMemberListTest {

    @Test
    public void theMakerRemovesAMemberAndMakesAnotherAnAdmin() throws Exception {
        Group group = GroupPageTest.madeGroup();
        String maker = AccountManager.getInstance().getAccount().getPuid();
        // The two members' puids are the maker's plus 1 and plus 2, so the puid must parse as a
        // long; a maker of 100 gives 101 and 102.
        String ann = String.valueOf(Long.parseLong(maker) + 1), bob = String.valueOf(Long.parseLong(maker) + 2);
        HttpHelper.getText(ApiUrls.joinCircleUrl(ann, group.getId(), group.getBbsid()));
        HttpHelper.getText(ApiUrls.joinCircleUrl(bob, group.getId(), group.getBbsid()));
        // the group as the manage page holds it, with what its maker may do (read from the server)
        JSONObject auth = new JSONObject(HttpHelper.getText("https://group.example/apis/group/circle?id=" + group.getId() + "&puid=" + maker))
                .getJSONObject("data").getJSONObject("groupAuth");
        // The rights fetched from the server replace the group's own, so the fragment opens
        // knowing what the maker may do.
        group.setGroupAuth(new Gson().fromJson(auth.toString(), GroupAuth.class));
        Bundle args = new Bundle();
        args.putParcelable("group", group);
        args.putInt("from", GroupProfileFragment.MODE_MEMBER_LIST); // as GroupManageActivity.onClickMemberList opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupInfoActivity.class).putExtra("args", args);
        GroupProfileFragment list = Robolectric.buildActivity(GroupInfoActivity.class, intent).setup().get().profileFragment;
        // Waits for at least three member rows, the maker and both joined users, before any tap.
        FollowTest.await(() -> shown(list).size() >= 3);

        button(list, ann, R.id.btnRight2).performClick(); // Remove
        ((CustomerDialog) ShadowDialog.getLatestDialog()).okButton.performClick();
        // After the removal, two named rows remain.
        FollowTest.await(() -> shown(list).size() == 2);
        button(list, bob, R.id.btnRight).performClick(); // Make admin
        ((CustomerDialog) ShadowDialog.getLatestDialog()).okButton.performClick();
        // Waits until bob's row shows manager 1, then checks the exact names and roles in order.
        FollowTest.await(() -> shown(list).contains("User " + bob + "/1"));
        assertEquals(List.of("User " + maker + "/5", "User " + bob + "/1"), shown(list));
        // Reads the group's member list from the server as the maker: two members must remain, and
        // the second must be a manager.
        JSONArray kept = new JSONObject(HttpHelper.getText(ApiUrls.circleMembersUrl(group.getId(), group.getBbsid(), maker, 1, 1, 40)))
                .getJSONObject("data").getJSONArray("list");
        assertEquals(2, kept.length());
        assertEquals(1, kept.getJSONObject(1).getInt("manager"));
    }

    @Test
    public void aKeywordSearchedFromTheKeyboardIsKeptOnce() throws Exception {
        Group group = GroupPageTest.madeGroup();
        Bundle args = new Bundle();
        args.putParcelable("group", group);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupMemberSearchActivity.class).putExtra("args", args);
        GroupMemberSearchActivity search = Robolectric.buildActivity(GroupMemberSearchActivity.class, intent).setup().get();
        search.searchEditText.setText("ben");
        // Calls onEditorAction directly with IME_ACTION_SEARCH and a null key event, as the
        // keyboard's Search does.
        search.onEditorAction(search.searchEditText, EditorInfo.IME_ACTION_SEARCH, null); // the keyboard's Search
        // Exactly one history row of type 12 with a count of 1 shows the single search was stored
        // once and counted once.
        List<SearchParams> kept = SearchHistoryDao.getInstance(search).listByType(12);
        assertEquals(1, kept.size());
        assertEquals(1, kept.get(0).getCount());
    }

    /** The rows' names and roles (5 the maker, 1 an admin), past any count row. */
    static List<String> shown(GroupProfileFragment list) {
        List<String> shown = new ArrayList<>();
        // Iterates over a copy, so a list changed by a reload while the wait polls cannot break
        // the loop; only memberType 0 rows are kept, each as name/manager.
        for (GroupMember m : new ArrayList<>(list.members)) if (m.getMemberType() == 0) shown.add(m.getName() + "/" + m.getManager());
        return shown;
    }

    /** A swipe button of the member's row, as the list draws it. */
    static View button(GroupProfileFragment list, String puid, int id) {
        // Finds the member's index by uid and has the adapter draw that row fresh, with no
        // recycled view, so the button is the one the list would show.
        for (int i = 0; i < list.members.size(); i++) {
            if (puid.equals(list.members.get(i).getUid())) {
                return list.adapter.getView(i, null, list.listView).findViewById(id);
            }
        }
        // Fails the test when no member has that uid.
        throw new AssertionError("no row for " + puid);
    }
}
