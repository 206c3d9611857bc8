/*
 * Runs one Robolectric test of binding a phone. It signs a new account in through AppLoginFlow,
 * opens the phone/email edit page through BindPhoneHelper, and requests a code for a random phone.
 * The code is read back from the backend's sms record, and a different code is submitted first,
 * then the real one. The wrong code must raise the error toast and leave the page open; the right
 * one must close the page and set the account's phone. orNull turns a failed backend lookup into
 * null, so the wait keeps polling until the sms exists.
 */
package mobilecore;

import static mobilecore.SettingsJobsTest.await;
import static mobilecore.SettingsJobsTest.backend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.personalInfo.PersonEmailPhoneEditActivity;
import com.elnoren.mobile.study.account.LoginActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.AppLoginFlow;
import com.elnoren.study.account.EmptyAccountListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Binding a phone on the bind page (as BindPhoneHelper opens it before posting): the code sent to the phone binds it; a wrong one is refused. */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneJobTest {

    @Test
    public void theCodeSentToThePhoneBindsItAndAWrongOneIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        // Reset so that the manager built on the next line, with its login flow, is the one the
        // screens use.
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new AppLoginFlow(app), null);
        LoginActivity owner = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The nanoTime suffix gives every run a new account name; login completes asynchronously,
        // hence the wait on isGuest.
        manager.loginWithAccount(owner, "bind" + System.nanoTime(), null, "secret1", new EmptyAccountListener());
        await(() -> !manager.isGuest());

        android.app.Activity from = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        com.elnoren.mobile.login.BindPhoneHelper.openEmailPhoneEdit(from);
        Intent opened = org.robolectric.Shadows.shadowOf(from).getNextStartedActivity();
        PersonEmailPhoneEditActivity page = Robolectric.buildActivity(PersonEmailPhoneEditActivity.class, opened).setup().get();
        // "139" plus 10000000 + (0..89999998) gives 8 more digits, from 10000000 to 99999998, so
        // the phone always has 11 digits.
        String phone = "139" + (10000000 + (int) (Math.random() * 89999999));
        ((EditText) page.findViewById(R.id.etEmail_phone)).setText(phone);
        page.findViewById(R.id.getValidCode).performClick();
        String[] sms = new String[1];
        // The one-element array lets the lambda keep the last lookup; it stays null until the sms
        // record can be read.
        await(() -> (sms[0] = orNull("sms?to=" + phone)) != null);
        String code = com.google.gson.JsonParser.parseString(sms[0]).getAsJsonObject().get("code").getAsString();

        ((EditText) page.findViewById(R.id.etValid_code)).setText(code.equals("123456") ? "654321" : "123456");
        page.findViewById(R.id.btnOk).performClick();
        await(() -> ShadowToast.showedCustomToast("Wrong or expired code", R.id.cx_widget_toast_text_view));
        // After the refusal the page must still be open, so the right code can be entered on it.
        assertFalse(page.isFinishing());

        ((EditText) page.findViewById(R.id.etValid_code)).setText(code);
        page.findViewById(R.id.btnOk).performClick();
        // The page closing is the sign of a successful bind; the phone is checked only after it.
        await(page::isFinishing);
        assertEquals(phone, manager.getAccount().getPhone());
    }

    /**
     * Any exception, such as a lookup for an sms not yet sent, becomes null so that the caller's
     * wait retries.
     */
    private static String orNull(String pathAndQuery) {
        try {
            return backend(pathAndQuery);
        } catch (Exception e) {
            return null;
        }
    }
}
