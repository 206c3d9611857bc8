/*
 * Robolectric tests of GroupMemberActivity. The first test sets up a group with two joined users
 * and the maker's rights read from the server, opens the page, appoints one user and removes the
 * other through swipe buttons drawn by the adapter and confirmed in a CustomerDialog, checks the
 * server, then opens the search from the list's header and searches for a member. The second test
 * signs in two users, makes a group on the server as the second, and walks the + button,
 * GroupAddMemberActivity and GroupInviteActivity, passing the people picker's result in by hand.
 * The third test checks that an empty picker result clears the add page's selection. signIn, shown
 * and swipeButton are helpers shared by the tests.
 */
package group;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAddMemberActivity;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.GroupMember;
import com.elnoren.mobile.group.ui.GroupInviteActivity;
import com.elnoren.mobile.group.ui.GroupMemberActivity;
import com.elnoren.mobile.group.ui.GroupMemberFragment;
import com.elnoren.mobile.group.ui.SearchGroupMemberActivity;
import com.elnoren.mobile.study.account.LoginActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.AppLoginFlow;
import com.elnoren.study.contacts.ContactPersonInfo;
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
import study.FollowTest;

/**
 * The group's member page (GroupMemberActivity, as the group info's member row opens it, GroupInfoFragment.openMemberActivity):
 * its maker lists the members, makes one an admin and removes another with the rows' swipe buttons, and searches them.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupMemberManageTest {

    @Test
    public void theMakerSetsAnAdminRemovesAMemberAndSearches() throws Exception {
        Group group = GroupPageTest.madeGroup();
        String maker = AccountManager.getInstance().getAccount().getPuid();
        // As in the member-list test, the joined users' puids are the maker's plus 1 and plus 2,
        // so a maker of 100 gives 101 and 102.
        String ann = String.valueOf(Long.parseLong(maker) + 1), bob = String.valueOf(Long.parseLong(maker) + 2);
        HttpHelper.getText(ApiUrls.joinCircleUrl(ann, group.getId(), group.getBbsid()));
        HttpHelper.getText(ApiUrls.joinCircleUrl(bob, group.getId(), group.getBbsid()));
        // the group as the info page holds it, with what its maker may do (read from the server)
        JSONObject auth = new JSONObject(HttpHelper.getText("https://group.example/apis/group/circle?id=" + group.getId() + "&puid=" + maker))
                .getJSONObject("data").getJSONObject("groupAuth");
        // The rights fetched from the server replace the group's own, so the page opens knowing
        // what the maker may do.
        group.setGroupAuth(new Gson().fromJson(auth.toString(), GroupAuth.class));
        // The member count is set to the maker plus the two joined users.
        group.setMem_count(3);
        Bundle args = new Bundle();
        args.putParcelable("groupInfo", group);
        // Every test here opens the page with this same intent_from value.
        args.putInt("intent_from", 44028);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupMemberActivity.class).putExtra("args", args);
        GroupMemberActivity activity = Robolectric.buildActivity(GroupMemberActivity.class, intent).setup().get();
        GroupMemberFragment page = activity.fragment;
        // Four entries are three members plus the count row, which shown leaves out.
        FollowTest.await(() -> page.members.size() >= 4);
        // The maker is listed first, then the two joined users, neither of them an admin yet.
        assertEquals(List.of("User " + maker + "/5", "User " + ann + "/0", "User " + bob + "/0"), shown(page.members));

        swipeButton(page, ann, R.id.btnRight).performClick(); // Appoint
        ((CustomerDialog) ShadowDialog.getLatestDialog()).okButton.performClick();
        // Waits until ann's row shows manager 1.
        FollowTest.await(() -> shown(page.members).contains("User " + ann + "/1"));
        swipeButton(page, bob, R.id.btnRight2).performClick(); // Remove
        ((CustomerDialog) ShadowDialog.getLatestDialog()).okButton.performClick();
        // At most three entries means the count row plus two members, so bob is gone.
        FollowTest.await(() -> page.members.size() <= 3);
        assertEquals(List.of("User " + maker + "/5", "User " + ann + "/1"), shown(page.members));
        // Reads the group's member list from the server as the maker: two members must remain, and
        // the second must be a manager.
        JSONArray kept = new JSONObject(HttpHelper.getText(ApiUrls.circleMembersUrl(group.getId(), group.getBbsid(), maker, 1, 1, 40)))
                .getJSONObject("data").getJSONArray("list");
        assertEquals(2, kept.length());
        assertEquals(1, kept.getJSONObject(1).getInt("manager"));

        // The search bar is a list header rather than a separate view, so each header is drawn
        // through the adapter and the one whose id is searchBar is clicked.
        for (int i = 0; i < page.memberListView.getHeaderViewsCount(); i++) { // the search bar over the list
            View header = page.memberListView.getAdapter().getView(i, null, page.memberListView);
            if (header.getId() == R.id.searchBar) header.performClick();
        }
        // The search page is started for a result, so it is read from the for-result queue.
        Intent searchIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        SearchGroupMemberActivity search = Robolectric.buildActivity(SearchGroupMemberActivity.class, searchIntent).setup().get();
        ((EditText) search.findViewById(R.id.edit_keyword)).setText(ann);
        search.findViewById(R.id.btn_search).performClick();
        // memberFragment is created by the search and its members filled later, so all three
        // conditions are polled.
        FollowTest.await(() -> search.memberFragment != null && search.memberFragment.members != null
                && !search.memberFragment.members.isEmpty());
        // Searching by ann's puid finds only ann, still an admin.
        assertEquals(List.of("User " + ann + "/1"), shown(search.memberFragment.members));
    }

    /**
     * The member page's + (GroupAddMemberActivity): a person handed back by the unit's people picker (run in
     * InviteMembersTest) and OK open the invitation, whose Send adds her to the group (addCmems).
     */
    @Test
    public void aPersonChosenOnTheAddPageJoinsTheGroup() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new AppLoginFlow(app), null);
        // Ann signs in first so her account exists; zoe signs in second and stays the current
        // account, the group's maker.
        String ann = signIn(manager, "group-mem-ann"), maker = signIn(manager, "group-mem-zoe");
        // Makes the group straight on the server as the maker, bypassing the create pages, then
        // reads it back as a Group.
        JSONObject made = new JSONObject(HttpHelper.getText(ApiUrls.buildAddCircleUrl(maker, "Readers", 0, 1, "0", ""))).getJSONObject("data");
        Group group = new Gson().fromJson(new JSONObject(HttpHelper.getText("https://group.example/apis/group/circle?id="
                + made.getString("id") + "&puid=" + maker)).getJSONObject("data").toString(), Group.class);
        Bundle args = new Bundle();
        args.putParcelable("groupInfo", group);
        args.putInt("intent_from", 44028);
        Intent intent = new Intent(app, GroupMemberActivity.class).putExtra("args", args);
        GroupMemberActivity activity = Robolectric.buildActivity(GroupMemberActivity.class, intent).setup().get();
        activity.fragment.rightButton.performClick(); // +
        GroupAddMemberActivity add = Robolectric.buildActivity(GroupAddMemberActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        // Opens the people picker; its intent is taken from the for-result queue just below and
        // answered with one chosen person.
        add.findViewById(R.id.addOrganizationMember).performClick();
        ContactPersonInfo person = new ContactPersonInfo();
        person.setUid(ann);
        person.setPuid(ann);
        person.setName("group-mem-ann");
        ArrayList<ContactPersonInfo> chosen = new ArrayList<>(List.of(person));
        // The picker's choice comes back under selectedItems, as the add page reads it.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("selectedItems", chosen));
        add.findViewById(R.id.btnRight).performClick(); // OK
        GroupInviteActivity invite = Robolectric.buildActivity(GroupInviteActivity.class,
                shadowOf(add).getNextStartedActivityForResult().intent).setup().get();
        invite.findViewById(R.id.btnRight).performClick(); // Send
        FollowTest.await(invite::isFinishing); // the page closes once the server's answer came
        String circleMembers = ApiUrls.circleMembersUrl(group.getId(), group.getBbsid(), maker, 1, 1, 40);
        // Ann is expected in the second place of the server's member list.
        assertEquals(ann, new JSONObject(HttpHelper.getText(circleMembers)).getJSONObject("data").getJSONArray("list")
                .getJSONObject(1).getString("puid"));
    }

    /** On the add page, a picker handed back with everyone deselected leaves no one chosen: OK is "确定" again. */
    @Test
    public void everyoneDeselectedInThePickerLeavesNoOneChosen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // madeGroup signs its maker in; the group is then read back from the server so it carries
        // the server's fields.
        Group made = GroupPageTest.madeGroup();
        String maker = AccountManager.getInstance().getAccount().getPuid();
        Group group = new Gson().fromJson(new JSONObject(HttpHelper.getText("https://group.example/apis/group/circle?id="
                + made.getId() + "&puid=" + maker)).getJSONObject("data").toString(), Group.class);
        Bundle args = new Bundle();
        args.putParcelable("groupInfo", group);
        args.putInt("intent_from", 44028);
        Intent intent = new Intent(app, GroupMemberActivity.class).putExtra("args", args);
        GroupMemberActivity activity = Robolectric.buildActivity(GroupMemberActivity.class, intent).setup().get();
        activity.fragment.rightButton.performClick(); // +
        GroupAddMemberActivity add = Robolectric.buildActivity(GroupAddMemberActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        ContactPersonInfo person = new ContactPersonInfo();
        // No invitation is sent in this test, so any uid and name will do.
        person.setUid("7");
        person.setPuid("7");
        person.setName("ann");
        add.findViewById(R.id.addOrganizationMember).performClick();
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("selectedItems", new ArrayList<>(List.of(person))));
        // One chosen person shows as a count in brackets on OK.
        assertEquals("确定(1)", add.rightButton.getText().toString());
        add.findViewById(R.id.addOrganizationMember).performClick();
        // The second picker result is an empty list; OK falls back to plain "确定", so the earlier
        // choice is replaced and not kept.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("selectedItems", new ArrayList<ContactPersonInfo>()));
        assertEquals("确定", add.rightButton.getText().toString());
    }

    /** Signs in through the sign-in page (its first sign-in makes the account); the account's puid. */
    static String signIn(AccountManager manager, String name) throws InterruptedException {
        // Uses "pw-" plus the name as the password and waits until the account carries this name,
        // so a previous sign-in cannot end the wait.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText(name);
        ((EditText) login.findViewById(R.id.et_password)).setText("pw-" + name);
        login.findViewById(R.id.btn_login).performClick();
        FollowTest.await(() -> name.equals(manager.getAccount().getUname()));
        return manager.getAccount().getPuid();
    }

    /** The rows' names and roles (5 the maker, 1 an admin), past the count row at the top. */
    static List<String> shown(List<GroupMember> members) {
        List<String> shown = new ArrayList<>();
        // Drops only memberType 2, the count row, and keeps every other row as name/manager.
        for (GroupMember m : members) if (m.getMemberType() != 2) shown.add(m.getName() + "/" + m.getManager());
        return shown;
    }

    /** A swipe button of the member's row, as the list draws it. */
    static View swipeButton(GroupMemberFragment page, String puid, int id) {
        // Finds the member's index by uid and has the adapter draw that row fresh, with no
        // recycled view, so the button is the one the list would show.
        for (int i = 0; i < page.members.size(); i++) {
            if (puid.equals(page.members.get(i).getUid())) {
                View row = page.memberAdapter.getView(i, null, page.memberListView);
                return row.findViewById(id);
            }
        }
        // Fails the test when no member has that uid.
        throw new AssertionError("no row for " + puid);
    }
}
