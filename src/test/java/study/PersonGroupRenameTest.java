/*
 * Two Robolectric tests of the contact-group pages. The first resets the account and database
 * singletons, signs in, creates two groups, and opens the groups list. From there it renames a
 * row, checking that a taken name is refused with a toast and a free one accepted, then deletes
 * the renamed group from its row. The server's list is read after each change. The second test
 * only types a long name with a leading space into the new-group page and checks how much of it
 * the field keeps. row finds a group's row by its shown name, and names reads the server's list.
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
import com.elnoren.study.contacts.widget.PersonGroupItemNewView;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My contact groups: a row's rename takes no other group's name, and its delete removes the group on the contacts server; a name past 16 letters keeps its first 16. */
@RunWith(RobolectricTestRunner.class)
public class PersonGroupRenameTest {

    @Test
    public void aGroupIsRenamedToAFreeNameThenDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new AppLoginFlow(app), null);
        ChatDatabase.instance3 = null;
        PersonGroupDao.instance = null;
        PersonInGroupDao.instance = null;
        PersonGroupDataManager.resetState();
        DatabaseManager.DEFAULT_VERSION = 1;
        ChatDatabase.getInstance(app).init("elnoren_contact.db", new Class[]{ContactPersonInfoTable.class,
                PersonGroupTable.class, PersonInGroupTable.class});
        FollowTest.signIn(manager, "kate");
        String me = manager.getAccount().getPuid();
        for (String name : new String[]{"Classmates", "Family"}) {
            ModifyPersonGroupActivity page = Robolectric.buildActivity(ModifyPersonGroupActivity.class).setup().get();
            ((EditText) page.findViewById(R.id.editName)).setText(name);
            page.findViewById(R.id.btnRight).performClick();
            FollowTest.await(page::isFinishing);
        }

        Bundle extras = new Bundle();
        extras.putString("title", "My contact groups");
        // The controller is kept, not just the activity, so the list can be paused while the
        // rename page is in front and resumed afterwards, after which the test waits for the new
        // name to appear.
        ActivityController<FragmentContainerActivity> page = Robolectric.buildActivity(FragmentContainerActivity.class,
                new Intent(app, FragmentContainerActivity.class).putExtra("fragment", PersonGroupFragment.class)
                        .putExtra("extras", extras)).setup();
        FragmentContainerActivity groups = page.get();
        View decor = groups.getWindow().getDecorView();
        FollowTest.await(() -> row(decor, "Family") != null);
        // The rename link lives inside each row; row climbs from the Classmates text to its row so
        // that group's link, not another's, is clicked.
        row(decor, "Classmates").findViewById(R.id.tvRename).performClick();
        // Robolectric does not start the rename page itself, so the intent the list recorded is
        // taken here and built into the page by hand.
        Intent open = shadowOf(groups).getNextStartedActivity();
        page.pause();
        ModifyPersonGroupActivity rename = Robolectric.buildActivity(ModifyPersonGroupActivity.class, open).setup().get();
        EditText name = rename.findViewById(R.id.editName);
        name.setText("Family");
        rename.findViewById(R.id.btnRight).performClick();
        // A clash with an existing name shows a custom toast and leaves the page open, so the
        // second attempt is typed into the same page.
        FollowTest.await(() -> ShadowToast.showedCustomToast("A group of this name exists", R.id.cx_widget_toast_text_view));
        assertFalse(rename.isFinishing());
        name.setText("Friends");
        rename.findViewById(R.id.btnRight).performClick();
        FollowTest.await(rename::isFinishing);
        // The expected order puts Friends where Classmates stood, ahead of Family.
        assertEquals("[\"Friends\",\"Family\"]", names(me));
        page.resume();

        FollowTest.await(() -> row(decor, "Friends") != null);
        // Clicking the row's container opens a confirmation dialog; the group is deleted only on
        // its positive button.
        row(decor, "Friends").findViewById(R.id.itemContainer).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait ends once the row is no longer found in the freshly laid-out list.
        FollowTest.await(() -> row(decor, "Friends") == null);
        assertNull(row(decor, "Friends"));
        assertEquals("[\"Family\"]", names(me));
    }

    @Test
    public void aNameTypedAfterASpaceIsCutToSixteenLettersAtItsEnd() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new AppLoginFlow(app), null);
        FollowTest.signIn(manager, "kate-long");
        ModifyPersonGroupActivity page = Robolectric.buildActivity(ModifyPersonGroupActivity.class).setup().get();
        EditText name = page.findViewById(R.id.editName);
        name.setText(" Classmates of 2026");
        assertEquals(" Classmates of 20", name.getText().toString());
    }

    /**
     * Lays the window out at 480 by 800, finds the text, then walks up parents until a
     * PersonGroupItemNewView; returns null if the text is absent or no such ancestor exists, so
     * callers can wait both for a row and for its removal.
     */
    private static PersonGroupItemNewView row(View decor, String name) {
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        View v = FollowTest.withText(decor, name);
        while (v != null && !(v instanceof PersonGroupItemNewView)) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        return (PersonGroupItemNewView) v;
    }

    /**
     * Posts the puid to the group-list endpoint and returns the groups' names from data.list as
     * one JSON array string in server order.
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
