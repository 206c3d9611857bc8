/*
 * Goes through a new group's Add members path across four screens: the contact picker, the unit's
 * page, the unit's people and back. Each next screen is built from the intent its starter recorded
 * and waited on until some text shows, scrolling lists along the way. Each finished screen's
 * result is handed back to the screen that started it. After the picked person reaches the
 * settings page, OK and the invite screen's right button must lead to the completed group's page.
 * Rows ignore a second tap within half a second, so taps are spaced out.
 */
package group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import app.contacts.ContactDepartmentDao;
import app.contacts.ContactPersonDao;
import app.contacts.PersonsDeptsDao;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.CreateNewGroupCompleteActivity;
import com.elnoren.mobile.group.ui.CreateNewGroupSettingActivity;
import com.elnoren.mobile.group.ui.GroupInviteActivity;
import com.elnoren.mobile.study.account.LoginActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.AppLoginFlow;
import com.elnoren.study.contacts.ContactManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;
import study.FollowTest;

/**
 * A new group's Add members: a person ticked on the unit's people page is handed back through the unit's
 * page and the picker to the settings page, and OK makes the group and sends the invitation (addCmems).
 */
@RunWith(RobolectricTestRunner.class)
public class InviteMembersTest {

    @Test
    public void aPersonPickedInTheUnitIsAddedToTheNewGroup() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new AppLoginFlow(app), null);
        // Contact data singletons are cleared so the contact lists load again for this test's
        // accounts.
        ContactManager.resetInstance();
        ContactDepartmentDao.clearInstance();
        PersonsDeptsDao.clearInstance();
        ContactPersonDao.clearInstance();
        // group-ivy signs in first; the second sign-in leaves group-kit as the current account,
        // and ivy is the person picked below.
        signIn(manager, "group-ivy");
        signIn(manager, "group-kit");

        CreateNewGroupSettingActivity.Params params = new CreateNewGroupSettingActivity.Params();
        params.groupName = "Readers";
        Intent intent = new Intent(app, CreateNewGroupSettingActivity.class).putExtra("params", params);
        CreateNewGroupSettingActivity page = Robolectric.buildActivity(CreateNewGroupSettingActivity.class, intent).setup().get();
        page.findViewById(R.id.rlAddMember).performClick();
        // Each open() consumes the screen's next started intent, so the screens must be opened in
        // the order they were started.
        Activity picker = open(page, "Study Unit");
        tap(withText(picker.getWindow().getDecorView(), "Study Unit"));
        Activity unit = open(picker, "Study Unit");
        tap(withText(unit.getWindow().getDecorView(), "Study Unit"));
        Activity people = open(unit, "group-ivy");
        tap(withText(people.getWindow().getDecorView(), "group-ivy"));
        // The button shows the number of people ticked, so "Done(1)" only exists once exactly one
        // is ticked.
        withText(people.getWindow().getDecorView(), "Done(1)").performClick();
        handBack(people, unit);
        assertTrue("the unit's page passes the choice on", unit.isFinishing());
        // Passes the unit's page result on to the picker that started it.
        handBack(unit, picker);
        withText(picker.getWindow().getDecorView(), "OK").performClick();
        // the system hands the picker's result to the page that started it
        page.onActivityResult(CreateNewGroupSettingActivity.REQUEST_CODE_SELECT_CONTACTS, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Checks that the first person in the picked list is group-ivy, the one ticked on the
        // people page.
        assertEquals("group-ivy", page.selectedPersonInfo.getPersonList(0).get(0).getName());

        Thread.sleep(600); // the OK takes no second tap within half a second
        // Calling the listener stands in for tapping the title bar's OK, which makes the group.
        page.toolbarActionListener.onActionClick(page.titleBar, page.titleBar.getRightAction());
        await(() -> shadowOf(page).peekNextStartedActivity() != null);
        Activity invite = Robolectric.buildActivity(GroupInviteActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        invite.findViewById(R.id.btnRight).performClick();
        await(() -> shadowOf(invite).peekNextStartedActivity() != null);
        // Checks that the invite screen's button went on to the finished group's page.
        assertEquals(CreateNewGroupCompleteActivity.class.getName(),
                shadowOf(invite).getNextStartedActivity().getComponent().getClassName());
    }

    private static void signIn(AccountManager manager, String name) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText(name);
        ((EditText) login.findViewById(R.id.et_password)).setText("pw-" + name);
        login.findViewById(R.id.btn_login).performClick();
        await(() -> name.equals(manager.getAccount().getUname()));
    }

    /** The screen an activity started, once it shows the text. */
    @SuppressWarnings("unchecked")
    private static Activity open(Activity from, String text) throws Exception {
        // Takes the next recorded start and builds that activity by class name, since the type is
        // not known until runtime.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        Activity a = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
        // scrollOn always returns false, so the wait ends only once the text is found; every pass
        // in between scrolls lists further down.
        await(() -> withText(a.getWindow().getDecorView(), text) != null || scrollOn(a.getWindow().getDecorView()));
        return a;
    }

    /** Scrolls each list a page on, as a user looks further down for a row (the unit holds every account made so far). */
    private static boolean scrollOn(View view) {
        if (view instanceof android.widget.AbsListView) {
            android.widget.AbsListView list = (android.widget.AbsListView) view;
            // Jumps so the row after the last one visible becomes the selection, which moves the
            // list on by about a screen.
            list.setSelection(list.getLastVisiblePosition() + 1);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                scrollOn(((ViewGroup) view).getChildAt(i));
            }
        }
        return false;
    }

    /** The result a finished screen set, delivered to the one that started it. */
    private static void handBack(Activity done, Activity to) throws InterruptedException {
        // The request must be the intent the receiving screen started for a result, so the result
        // comes back under its request code.
        Intent request = shadowOf(to).getNextStartedActivityForResult().intent;
        shadowOf(to).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle(); // the page takes it on the main thread
    }

    private static void tap(View v) throws InterruptedException {
        Thread.sleep(600); // the rows take no second tap within half a second
        while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        // A row that cannot be clicked is tapped through its list as an item click, with its
        // position and that position's id.
        if (!v.isClickable() && v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int pos = list.getPositionForView(v);
            list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
        } else {
            v.performClick();
        }
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        FollowTest.await(done);
    }

    /**
     * Depth-first, returns the first shown TextView whose text equals the given string exactly, or
     * null if there is none.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
