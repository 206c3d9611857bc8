/*
 * Drives the contact-group batch editor end to end under Robolectric. It resets the account and
 * contact-database singletons, signs a test account in, and creates three groups through the
 * new-group page. It then opens the groups list and its editor, ticks two groups and confirms the
 * delete. Finally it asks the server's group-list endpoint which names remain, so the check covers
 * the server and not only the screen. shown lays the window out before each text search, and names
 * turns the server's reply into one comparable string.
 */
package study;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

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
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.elnoren.study.contacts.ui.ModifyPersonGroupActivity;
import com.elnoren.study.contacts.ui.PersonGroupFragment;
import com.gartetor.util.HttpUtil2;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** My contact groups' Edit (the batch editor): the groups ticked there are deleted on the contacts server. */
@RunWith(RobolectricTestRunner.class)
public class PersonGroupBatchDeleteTest {

    @Test
    public void theTickedGroupsAreDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing the static instances makes each singleton be rebuilt for this test's
        // application; an instance left by an earlier test in the same JVM would otherwise keep
        // that test's context or database.
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new AppLoginFlow(app), null);
        ChatDatabase.instance3 = null;
        PersonGroupDao.instance = null;
        PersonInGroupDao.instance = null;
        PersonGroupDataManager.resetState();
        // The version is set before init so the contact tables are created at version 1, and init
        // lists the three table classes the group and membership DAOs read.
        DatabaseManager.DEFAULT_VERSION = 1;
        ChatDatabase.getInstance(app).init("elnoren_contact.db", new Class[]{ContactPersonInfoTable.class,
                PersonGroupTable.class, PersonInGroupTable.class});
        FollowTest.signIn(manager, "lena");
        String me = manager.getAccount().getPuid();
        // Each group is saved through the real page, and the loop waits for that page to finish
        // before the next, so the saves run one at a time in the order Classmates, Family,
        // Friends.
        for (String name : new String[]{"Classmates", "Family", "Friends"}) {
            ModifyPersonGroupActivity page = Robolectric.buildActivity(ModifyPersonGroupActivity.class).setup().get();
            ((EditText) page.findViewById(R.id.editName)).setText(name);
            page.findViewById(R.id.btnRight).performClick();
            FollowTest.await(page::isFinishing);
        }

        Bundle extras = new Bundle();
        extras.putString("title", "My contact groups");
        // The list is a generic fragment host, started with the fragment class and a bundle whose
        // title is shown on the page.
        FragmentContainerActivity groups = Robolectric.buildActivity(FragmentContainerActivity.class,
                new Intent(app, FragmentContainerActivity.class).putExtra("fragment", PersonGroupFragment.class)
                        .putExtra("extras", extras)).setup().get();
        // Waiting for the last-created name means the list holds all three groups before the edit
        // button is pressed.
        FollowTest.await(() -> shown(groups.getWindow().getDecorView(), "Friends") != null);
        groups.findViewById(R.id.btnRight2).performClick();
        // Robolectric records but does not launch started activities, so the intent the list
        // started is built into the editor by hand.
        FragmentContainerActivity edit = Robolectric.buildActivity(FragmentContainerActivity.class,
                shadowOf(groups).getNextStartedActivity()).setup().get();
        View decor = edit.getWindow().getDecorView();
        FollowTest.await(() -> shown(decor, "Friends") != null);
        // Classmates and Friends are ticked and Family is not, so after the delete the server
        // should list only Family.
        ContactsPickerTest.tap(shown(decor, "Classmates"));
        ContactsPickerTest.tap(shown(decor, "Friends"));
        shown(decor, "Delete").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FollowTest.await(edit::isFinishing);
        assertTrue(edit.isFinishing());
        assertEquals("[\"Family\"]", names(me));
    }

    /**
     * Measures and lays the decor out at 480 by 800 before every search, since views added after
     * the last layout pass have no size yet, then returns the view showing the text or null, which
     * the wait loops poll on.
     */
    private static View shown(View decor, String text) {
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        return FollowTest.withText(decor, text);
    }

    /**
     * Posts the account's puid to the group-list endpoint and collects each group's name from
     * data.list in server order, e.g. ["Family"], so one string comparison checks both contents
     * and order.
     */
    private static String names(String puid) {
        Map<String, String> params = new HashMap<>();
        params.put("puid", puid);
        JsonArray list = JsonParser.parseString(HttpUtil2.post("https://contactsyd.example/apis/friend/getFriendGroups", params))
                .getAsJsonObject().getAsJsonObject("data").getAsJsonArray("list");
        JsonArray names = new JsonArray();
        list.forEach(g -> names.add(g.getAsJsonObject().get("name")));
        return names.toString();
    }
}
