/*
 * Two Robolectric tests walk the notice flow from the notice list through the editor to the
 * receiver picker. Each next screen is built by hand from the Intent its predecessor recorded.
 * Each test first rebuilds the account manager and clears the contact manager and the three
 * contact DAOs, then signs users in. open builds whichever activity an Intent names, withText
 * searches a view tree depth-first for a text, and tap clicks a text the way a finger would.
 * Results travel back with receiveResult in the order the screens finish: search to picker, then
 * picker to editor.
 */
package notifyoffice;

import static notifyoffice.NoticeListJobTest.idleUntil;
import static notifyoffice.NoticeListJobTest.signIn;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.book.ThrottleGate;
import app.contacts.ContactDepartmentDao;
import app.contacts.ContactPersonDao;
import app.contacts.PersonsDeptsDao;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.elnoren.mobile.notify.ui.SelReceiverActivity;
import com.elnoren.mobile.study.account.StudyCertificationDelegate;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.bean.ContactTabConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The receiver picker's Organization (the unit's picker settings' contacts entry, getPickConfig's contactsAuth) lists
 * the unit, which opens its page. The picker's Search finds the unit's people by name (the units whose
 * contacts the picker settings allow); the two ticked there (Done) come back to the editor as the notice's receivers,
 * and the notice sent (the editor page's answer handed in) reaches one of them.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeUnitContactsTest {

    @Test
    public void organizationOpensTheUnit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        // Drops any instance an earlier test left, so the manager created next is tied to this
        // test's application.
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new StudyCertificationDelegate(app), null);
        // Contact singletons are reset together, so units, departments and people synced for
        // earlier tests' users cannot show up here.
        ContactManager.resetInstance();
        ContactDepartmentDao.clearInstance();
        PersonsDeptsDao.clearInstance();
        ContactPersonDao.clearInstance();
        // Two users on one manager; the ids signIn returns are not needed in this test.
        signIn(manager, "notify-ugo");
        signIn(manager, "notify-uma");
        idleUntil(() -> !ContactManager.syncing); // a sync still running would keep the picker's own from starting

        NoticeListActivity list = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        list.findViewById(R.id.btnRight).performClick();
        // The list's right button only records an Intent; the editor is built from it here.
        CreateNoticeEditorActivity editor = Robolectric.buildActivity(CreateNoticeEditorActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // The picker's header entries are read below, so the test waits for the header flag before
        // opening the picker.
        idleUntil(() -> ContactTabConfig.showHeader);
        editor.openReceiverPicker();
        Intent pickerIntent = shadowOf(editor).getNextStartedActivity();
        SelReceiverActivity picker = Robolectric.buildActivity(SelReceiverActivity.class, pickerIntent).setup().get();
        LinearLayout entries = picker.header.receiverContainer;
        boolean tapped = false;
        // Every entry is checked and each one named Organization is clicked; tapped keeps the last
        // such click's result, so with no match it stays false and the assertion fails.
        for (int i = 0; i < entries.getChildCount(); i++) {
            TextView name = entries.getChildAt(i).findViewById(R.id.tvName);
            if ("Organization".equals(name.getText().toString())) tapped = entries.getChildAt(i).performClick();
        }
        assertTrue(tapped);
        Intent unitsIntent = shadowOf(picker).getNextStartedActivity();
        // open fails at once if the picker started nothing.
        Activity units = open(unitsIntent);
        // The unit list fills asynchronously, so the test waits for the row before tapping it.
        idleUntil(() -> withText(units.getWindow().getDecorView(), "Study Unit") != null);
        tap(withText(units.getWindow().getDecorView(), "Study Unit"));
        // Only the fact that the unit's row started an activity is checked.
        assertNotNull(shadowOf(units).getNextStartedActivity()); // the unit's page (its departments are the contacts part's)
    }

    @Test
    public void thePickersSearchFindsTheUnitsPeople() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new StudyCertificationDelegate(app), null);
        ContactManager.resetInstance();
        ContactDepartmentDao.clearInstance();
        PersonsDeptsDao.clearInstance();
        ContactPersonDao.clearInstance();
        // The ids of vic and vera are kept for the final comparison; vaughn is signed in but never
        // picked.
        String vic = signIn(manager, "notify-vic");
        String vera = signIn(manager, "notify-vera");
        signIn(manager, "notify-vaughn");
        idleUntil(() -> !ContactManager.syncing); // a sync still running would keep the picker's own from starting

        NoticeListActivity list = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        list.findViewById(R.id.btnRight).performClick();
        CreateNoticeEditorActivity editor = Robolectric.buildActivity(CreateNoticeEditorActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        idleUntil(() -> ContactTabConfig.showHeader);
        editor.openReceiverPicker();
        Intent pickerIntent = shadowOf(editor).getNextStartedActivity();
        SelReceiverActivity picker = Robolectric.buildActivity(SelReceiverActivity.class, pickerIntent).setup().get();
        tap(picker.searchBar);
        Intent searchIntent = shadowOf(picker).getNextStartedActivity();
        Activity search = open(searchIntent);
        ((EditText) search.findViewById(R.id.et_keyword)).setText("notify-ve");
        // The keyword notify-ve matches vera only; vic's absence is asserted next.
        idleUntil(() -> withText(search.getWindow().getDecorView(), "notify-vera") != null);
        assertNull(withText(search.getWindow().getDecorView(), "notify-vic"));
        tap(withText(search.getWindow().getDecorView(), "notify-vera"));
        ((EditText) search.findViewById(R.id.et_keyword)).setText("notify-vi");
        // Retyping notify-vi is a new search, and vic is ticked while vera's tick from the first
        // search still holds.
        idleUntil(() -> withText(search.getWindow().getDecorView(), "notify-vic") != null);
        tap(withText(search.getWindow().getDecorView(), "notify-vic"));
        // The label counts the ticked people, so with only one tick the text reads differently,
        // withText returns null and tap throws a NullPointerException.
        tap(withText(search.getWindow().getDecorView(), "Done(2)"));
        assertTrue(search.isFinishing());
        // The search screen's result goes to the picker, as the framework would hand it over when
        // the search finishes.
        shadowOf(picker).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        tap(withText(picker.getWindow().getDecorView(), "OK"));
        // The editor takes the picker's result in the same way, under the Intent it started the
        // picker with.
        shadowOf(editor).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        List<String> receivers = new ArrayList<>();
        for (ContactPersonInfo person : editor.selPersonInfo.getPersonList(0)) receivers.add(person.getPuid());
        // Compared as sets, so the order is free. A person listed twice would pass unnoticed.
        assertEquals(Set.of(vic, vera), new HashSet<>(receivers));
    }

    @SuppressWarnings("unchecked")
    static Activity open(Intent intent) throws Exception {
        assertNotNull(intent);
        // The intent must name an explicit component, because getComponent() is null for an
        // implicit one. The unchecked cast is why the method suppresses the warning.
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    static View withText(View view, String text) {
        // contentEquals compares the whole text whatever CharSequence type getText returns, so
        // Done does not match Done(2).
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            // Children are searched in order and the first match anywhere below wins; null comes
            // back when nothing matches.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A user's tap on a text: the nearest clickable view takes it, or the list the row is in. */
    static void tap(View v) throws InterruptedException {
        ThrottleGate.lastTime = 0; // a user's pause between taps
        while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        // The climb stops at a child of an AdapterView, so a non-clickable view here is a list
        // row. The row gets the list's item click with its position and id, as a finger on the row
        // would.
        if (!v.isClickable() && v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int pos = list.getPositionForView(v);
            list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
        } else {
            // Either the clickable ancestor found, or the root if none was clickable, in which
            // case the click does nothing.
            v.performClick();
        }
        // The condition holds at once, so this only gives idleUntil its single check and waits on
        // no result.
        idleUntil(() -> true);
    }
}
