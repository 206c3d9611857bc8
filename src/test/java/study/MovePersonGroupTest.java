/*
 * Covers moving a group member and removing duplicate members. The first test opens a fresh
 * contact database, signs in two accounts and follows the first from the second. It makes two
 * groups through ModifyPersonGroupActivity and adds the followed person to the first through
 * PersonGroupDataManager. It then opens PersonGroupMemberFragment in FragmentContainerActivity and
 * clicks the row's button to start MovePersonToPersonGroupActivity, where it picks the second
 * group. Afterwards the server's member list must hold just that person, under the second group's
 * id. The second test calls removeDuplicates directly.
 */
package study;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import app.contacts.ContactPersonInfoTable;
import app.contacts.PersonGroupDao;
import app.contacts.PersonGroupTable;
import app.contacts.PersonInGroupDao;
import app.contacts.PersonInGroupTable;
import app.database.ChatDatabase;
import app.database.DatabaseManager;
import com.elnoren.library.app.FragmentContainerActivity;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.AppLoginFlow;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.elnoren.study.contacts.ui.ModifyPersonGroupActivity;
import com.elnoren.study.contacts.ui.MovePersonToPersonGroupActivity;
import com.elnoren.study.contacts.ui.PersonGroupMemberFragment;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.gartetor.task.TaskListener;
import com.gartetor.util.HttpUtil2;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A group's members page lists the person added to it, and the row's move button moves them to another group. */
@RunWith(RobolectricTestRunner.class)
public class MovePersonGroupTest {

    @Test
    public void aMemberMovesToAnotherGroup() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new AppLoginFlow(app), null);
        // Same resets and database opening as FollowTest's follow test, so this test does not work
        // on an earlier test's contact database or DAOs.
        ChatDatabase.instance3 = null;
        PersonGroupDao.instance = null;
        PersonInGroupDao.instance = null;
        PersonGroupDataManager.resetState();
        DatabaseManager.DEFAULT_VERSION = 1;
        ChatDatabase.getInstance(app).init("elnoren_contact.db", new Class[]{ContactPersonInfoTable.class,
                PersonGroupTable.class, PersonInGroupTable.class});
        String hugo = FollowTest.signIn(manager, "hugo");
        FollowTest.signIn(manager, "iris");
        String me = manager.getAccount().getPuid();
        ValidateFriendActivity follow = Robolectric.buildActivity(ValidateFriendActivity.class,
                new Intent(app, ValidateFriendActivity.class).putExtra("friendid", hugo)).setup().get();
        FollowTest.await(follow::isFinishing);
        PersonGroup classmates = makeGroup("Classmates");
        PersonGroup family = makeGroup("Family");
        ContactPersonInfo person = new ContactPersonInfo();
        person.setUid(hugo);
        person.setName("hugo");
        // A one-element array gives the anonymous listener a slot it can write, since inner
        // classes capture only effectively final locals; await polls it.
        boolean[] added = new boolean[1];
        // The group id goes in as a string; only onPostExecute is overridden, and the wait below
        // ends once it has run.
        PersonGroupDataManager.getInstance(app).addContactsToGroup(classmates.getName(), "" + classmates.getId(),
                Collections.singletonList(person), new TaskListener() {
                    @Override
                    public void onPostExecute(Object result) {
                        added[0] = true;
                    }
                });
        FollowTest.await(() -> added[0]);

        Bundle extras = new Bundle();
        // The group travels as a parcelable inside the extras bundle, with isShowAll set false.
        extras.putParcelable("personGroup", classmates);
        extras.putBoolean("isShowAll", false);
        Intent open = new Intent(app, FragmentContainerActivity.class).putExtra("fragment", PersonGroupMemberFragment.class)
                .putExtra("extras", extras);
        FragmentContainerActivity members = Robolectric.buildActivity(FragmentContainerActivity.class, open).setup().get();
        View decor = members.getWindow().getDecorView();
        // List rows are created during layout, so each poll measures and lays out the decor at 480
        // by 800 pixels before searching.
        FollowTest.await(() -> { decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY)); decor.layout(0, 0, 480, 800); return FollowTest.withText(decor, "hugo") != null; });
        assertNotNull(FollowTest.withText(decor, "hugo"));
        // With one member listed, the first view with this id is that row's move button.
        decor.findViewById(R.id.tvAttentionDelete).performClick();
        // Read right after the click without waiting, so the click itself must start the move
        // page.
        Intent move = shadowOf(members).getNextStartedActivity();
        assertEquals(MovePersonToPersonGroupActivity.class.getName(), move.getComponent().getClassName());

        MovePersonToPersonGroupActivity page = Robolectric.buildActivity(MovePersonToPersonGroupActivity.class, move).setup().get();
        ListView groups = page.findViewById(R.id.lv_myfriends);
        for (int i = 0; i < groups.getAdapter().getCount(); i++) {
            // A null view and the position as id stand in for a real tap on the row named Family.
            if ("Family".equals(((PersonGroup) groups.getAdapter().getItem(i)).getName())) groups.performItemClick(null, i, i);
        }
        FollowTest.await(page::isFinishing);
        assertTrue(page.isFinishing());
        JsonArray inGroups = members(me);
        assertEquals(1, inGroups.size());
        JsonObject member = inGroups.get(0).getAsJsonObject();
        assertEquals(hugo, member.get("uid").getAsString());
        // gid must equal the second group's id, so the move replaced the first group's id.
        assertEquals(family.getId(), member.get("gid").getAsInt());
    }

    @Test
    public void repeatedMembersKeepTheirFirstPlace() {
        // ann and annAgain share a puid but are separate objects, so assertSame shows the first
        // occurrence is kept and order holds.
        ContactPersonInfo ann = person("1001", "ann");
        ContactPersonInfo bob = person("1002", "bob");
        ContactPersonInfo annAgain = person("1001", "ann");
        // The fragment is never attached; removeDuplicates is called on a bare instance.
        java.util.List<ContactPersonInfo> result = new PersonGroupMemberFragment()
                .removeDuplicates(java.util.Arrays.asList(ann, bob, annAgain));
        assertEquals(2, result.size());
        assertSame(ann, result.get(0));
        assertSame(bob, result.get(1));
    }

    private static ContactPersonInfo person(String puid, String name) {
        ContactPersonInfo p = new ContactPersonInfo();
        p.setPuid(puid);
        p.setName(name);
        return p;
    }

    /**
     * Creates a group through the edit page, then returns the first group with that name in a copy
     * of the manager's groups. If none matches, the test fails; if an older group has the same
     * name, it may be returned instead.
     */
    private static PersonGroup makeGroup(String name) throws InterruptedException {
        ModifyPersonGroupActivity page = Robolectric.buildActivity(ModifyPersonGroupActivity.class).setup().get();
        ((EditText) page.findViewById(R.id.editName)).setText(name);
        page.findViewById(R.id.btnRight).performClick();
        FollowTest.await(page::isFinishing);
        for (PersonGroup g : PersonGroupDataManager.getPersonGroupsCopy()) if (name.equals(g.getName())) return g;
        throw new AssertionError("no group " + name);
    }

    /**
     * Fetches the account's group members from the server; each list entry carries uid and gid.
     */
    private static JsonArray members(String puid) {
        Map<String, String> params = new HashMap<>();
        params.put("puid", puid);
        return JsonParser.parseString(HttpUtil2.post("https://contactsyd.example/apis/friend/getGroupMembers", params))
                .getAsJsonObject().getAsJsonObject("data").getAsJsonArray("list");
    }
}
