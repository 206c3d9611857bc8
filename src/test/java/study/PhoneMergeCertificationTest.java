/*
 * Tests the merge offered when a phone being bound belongs to another account. A fresh phone is
 * first registered by signing in with an SMS code, then that account signs out and a second test
 * account signs in. From the profile it opens the phone editor, enters the phone and code, and
 * gets a popup saying the number is in use. Choosing merge must start the certification page,
 * which signs in again. Afterwards the account keeps its name and gains the phone, the profile
 * shows it, and a later code sign-in with that phone reaches the same account.
 */
package study;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.account.StudyCertificationActivity;
import com.elnoren.mobile.login.personalInfo.PersonEmailPhoneEditActivity;
import com.elnoren.mobile.study.account.LoginByCodeActivity;
import com.elnoren.mobile.study.account.StudyCertificationDelegate;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.settings.AccountProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/**
 * Binding a phone another account holds (Account and security, Phone or e-mail): "Merge the two accounts" takes the
 * phone and signs the account in again (certification, sso userLogin4Uname.do); the phone then signs in to it.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneMergeCertificationTest {

    @Test
    public void mergingTakesThePhoneAndSignsInAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new StudyCertificationDelegate(app), null);
        // The phone is 137 followed by an eight-digit number from 10000000 to 99999998, so each
        // run is unlikely to reuse a number an earlier run registered.
        String phone = "137" + (10000000 + (int) (Math.random() * 89999999));
        // Signing in by code first makes the phone belong to a separate account, which is what
        // makes the later bind clash.
        NewChatTeamTest.signInByCode(manager, phone);
        manager.logout();
        FollowTest.signIn(manager, "mia");

        AccountProfileActivity profile = Robolectric.buildActivity(AccountProfileActivity.class).setup().get();
        profile.findViewById(R.id.settings_phone).performClick();
        // The profile starts the editor for a result; the intent is kept so the editor's result
        // can be handed back to the profile at the end.
        ShadowActivity.IntentForResult toEdit = shadowOf(profile).getNextStartedActivityForResult();
        PersonEmailPhoneEditActivity page = Robolectric.buildActivity(PersonEmailPhoneEditActivity.class, toEdit.intent).setup().get();
        ((EditText) page.findViewById(R.id.etEmail_phone)).setText(phone);
        page.findViewById(R.id.getValidCode).performClick();
        String[] code = new String[1];
        // The one-element array lets the lambda store the code it fetched while the wait polls
        // until the SMS arrives.
        FollowTest.await(() -> (code[0] = NewChatTeamTest.sms(phone)) != null);
        ((EditText) page.findViewById(R.id.etValid_code)).setText(code[0]);
        page.findViewById(R.id.btnOk).performClick();
        PopupWindow[] menu = new PopupWindow[1];
        FollowTest.await(() -> (menu[0] = shadowOf(app).getLatestPopupWindow()) != null && menu[0].isShowing());
        assertNotNull(textView(menu[0].getContentView(), "This phone number is already used by another account"));
        View merge = textView(menu[0].getContentView(), "Merge the two accounts");
        while (!merge.isClickable()) merge = (View) merge.getParent();
        // Runs the main-thread work queued over the next second before the merge option is
        // clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        merge.performClick();

        Intent[] started = new Intent[1];
        String certificationName = StudyCertificationActivity.class.getName();
        // Other activities may be started on the way, so the loop keeps taking started intents
        // until one names the certification class.
        FollowTest.await(() -> (started[0] = shadowOf(page).getNextStartedActivity()) != null
                && certificationName.equals(started[0].getComponent().getClassName()));
        assertEquals(certificationName, started[0].getComponent().getClassName());
        StudyCertificationActivity certification = Robolectric.buildActivity(StudyCertificationActivity.class, started[0]).setup().get();
        FollowTest.await(certification::isFinishing);
        assertTrue(certification.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the page hands its result back 150 ms after the sign-in starts
        assertTrue(page.isFinishing());
        assertEquals("mia", manager.getAccount().getUname());
        assertEquals(phone, manager.getAccount().getPhone());
        // Robolectric does not pass results between activities, so the editor's result code and
        // data are delivered to the profile by hand before its shown number is checked.
        shadowOf(profile).receiveResult(toEdit.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertEquals(phone, ((TextView) profile.findViewById(R.id.tv_phone_number)).getText().toString());

        manager.logout();
        LoginByCodeActivity.lastCodeSentTime = 0L; // the user waits out sign-in by code's one code a minute
        // Signing in with the phone now reaches the merged account rather than the one the phone
        // was first registered to.
        NewChatTeamTest.signInByCode(manager, phone);
        assertEquals("mia", manager.getAccount().getUname());
    }

    /**
     * Depth-first search returning the first TextView whose text equals the string exactly, or
     * null if the tree has none.
     */
    private static TextView textView(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = textView(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }
}
