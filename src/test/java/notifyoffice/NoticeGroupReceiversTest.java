/*
 * Drives the notice editor's receiver picker through group membership, end to end against the live
 * sign-in and group calls. One account creates a group and a second account joins it. The test
 * then walks the editor, the picker, the My groups list and the group's member page. Each of these
 * activities is built on its own, so every result is handed back to its starter by hand with
 * receiveResult. The two static helpers read group and member rows out of a ListView adapter for
 * the waits and asserts.
 */
package notifyoffice;

import static notifyoffice.NoticeListJobTest.idleUntil;
import static notifyoffice.NoticeListJobTest.signIn;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.elnoren.mobile.notify.ui.SelGroupReceiverActivity;
import com.elnoren.mobile.notify.ui.SelReceiverActivity;
import com.elnoren.mobile.study.account.StudyCertificationDelegate;
import com.elnoren.library.app.FragmentContainerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ui.GroupMemberFragment;
import com.elnoren.study.contacts.bean.ContactTabConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.sso.HttpHelper;

/**
 * The notice editor's receiver picker offers the groups as the unit's picker settings allow (PickConfigManager.loadData,
 * structure.service.example getPickConfig): My groups lists the groups the sender is in, a group's row its members, and
 * the member ticked there (OK) comes back to the editor as the notice's receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeGroupReceiversTest {

    @Test
    public void aMemberOfMyGroupIsPickedAsTheReceiver() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        // Drops any AccountManager left by an earlier test, so createInstanceWith builds a fresh
        // one bound to this application.
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new StudyCertificationDelegate(app), null);
        String nora = signIn(manager, "notify-nora");
        // The group is created while the first account is signed in. The data object of the
        // response carries the id and bbsid that the join call below needs.
        JSONObject group = new JSONObject(HttpHelper.getText(ApiUrls.buildAddCircleUrl(nora, "Readers", 0, 1, "0", ""))).getJSONObject("data");
        // Signing in again switches the current account, so the join and everything after it run
        // as the second account, the sender.
        String otto = signIn(manager, "notify-otto");
        HttpHelper.getText(ApiUrls.joinCircleUrl(otto, group.getString("id"), group.getString("bbsid")));

        NoticeListActivity list = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        // btnRight on the notice list starts the editor; getNextStartedActivity takes that intent
        // so the editor can be built from it.
        list.findViewById(R.id.btnRight).performClick();
        CreateNoticeEditorActivity editor = Robolectric.buildActivity(CreateNoticeEditorActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // The picker's My groups entry gets its title from these settings, so opening the picker
        // before they arrive would not show a matching entry.
        idleUntil(() -> "My groups".equals(ContactTabConfig.myGroupTitle)); // the unit's picker settings, as the editor loads them
        editor.openReceiverPicker();
        Intent pickerIntent = shadowOf(editor).getNextStartedActivity();
        SelReceiverActivity picker = Robolectric.buildActivity(SelReceiverActivity.class, pickerIntent).setup().get();
        // Scans the picker header's entries for the one titled My groups. If none matches, tapped
        // stays false and the assert below fails.
        LinearLayout entries = picker.header.receiverContainer;
        boolean tapped = false;
        for (int i = 0; i < entries.getChildCount(); i++) {
            TextView name = entries.getChildAt(i).findViewById(R.id.tvName);
            if ("My groups".equals(name.getText().toString())) tapped = entries.getChildAt(i).performClick();
        }
        assertTrue(tapped);
        Intent opened = shadowOf(picker).getNextStartedActivity();
        SelGroupReceiverActivity groups = Robolectric.buildActivity(SelGroupReceiverActivity.class, opened).setup().get();
        ListView rows = groups.findViewById(R.id.listView);
        // The list fills only after a request returns, so it is polled until the joined group
        // appears; then it must be the only group listed.
        idleUntil(() -> names(rows).contains("Readers"));
        assertEquals(List.of("Readers"), names(rows));

        // position returns -1 when no row matches, and getView would then fail. The earlier wait
        // is what makes the index valid here.
        int readers = position(rows, Group.class, "Readers");
        // The row view passed to performItemClick is built from the adapter, so it does not depend
        // on the row being laid out as a child yet.
        rows.performItemClick(rows.getAdapter().getView(readers, null, rows), readers, readers);
        Intent membersIntent = shadowOf(groups).getNextStartedActivity();
        FragmentContainerActivity membersPage = Robolectric.buildActivity(FragmentContainerActivity.class, membersIntent).setup().get();
        GroupMemberFragment members = (GroupMemberFragment) membersPage.fragment;
        // The members load asynchronously; the creator's row is the one the test waits for and
        // ticks.
        idleUntil(() -> position(members.listView, ContactPersonInfo.class, "notify-nora") >= 0);
        int noraRow = position(members.listView, ContactPersonInfo.class, "notify-nora");
        members.listView.performItemClick(members.listView.getAdapter().getView(noraRow, null, members.listView), noraRow, noraRow);
        // rightButton is the OK that finishes the member page with the ticked member as its
        // result.
        members.rightButton.performClick();
        // Results travel back one hop at a time: member page to group list, group list to picker,
        // then picker to editor. Each hop is keyed by the intent that started the child.
        shadowOf(groups).receiveResult(membersIntent, shadowOf(membersPage).getResultCode(), shadowOf(membersPage).getResultIntent());
        shadowOf(picker).receiveResult(opened, shadowOf(groups).getResultCode(), shadowOf(groups).getResultIntent());
        // The picker finishes itself once the group list's result arrives, before passing the pick
        // on to the editor.
        assertTrue(picker.isFinishing());
        shadowOf(editor).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        List<String> receivers = new ArrayList<>();
        // getPersonList(0) reads the people in the editor's selection; it must hold exactly the
        // creator's puid.
        for (ContactPersonInfo person : editor.selPersonInfo.getPersonList(0)) receivers.add(person.getPuid());
        assertEquals(List.of(nora), receivers);
    }

    /**
     * Returns the adapter index of the first item that is of the given type and has a matching
     * name, or -1 if there is none. The name cast runs only for items already of kind, so kind is
     * meant to be Group or ContactPersonInfo; for any other class the ContactPersonInfo cast would
     * throw.
     */
    static int position(ListView rows, Class<?> kind, String name) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object item = rows.getAdapter().getItem(i);
            if (kind.isInstance(item) && name.equals(item instanceof Group ? ((Group) item).getName() : ((ContactPersonInfo) item).getName())) return i;
        }
        return -1;
    }

    /**
     * Collects the names of the adapter's Group items in order and skips every other item, so the
     * compare above sees groups only.
     */
    static List<String> names(ListView rows) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (rows.getAdapter().getItem(i) instanceof Group) names.add(((Group) rows.getAdapter().getItem(i)).getName());
        }
        return names;
    }
}
