/*
 * Signs a new phone number in with an SMS code, starting from the sign-in screen. A fresh
 * AccountManager with the study certification delegate starts as guest. The test asks for a code,
 * reads it from the backend's sms endpoint and first sends a wrong code, which must leave the user
 * as guest and keep the screen open. The right code then signs the user in and closes the sign-in
 * screen. Idle pauses between taps keep them outside the screen's fast-click gap.
 */
package start;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.elnoren.android.widget.ToastView;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.account.LoginActivity;
import com.elnoren.mobile.study.account.LoginByCodeActivity;
import com.elnoren.mobile.study.account.StudyCertificationDelegate;
import com.elnoren.study.account.AccountManager;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import study.FollowTest;

/** A new user signs in from the sign-in screen with a code sent to the phone (the backend stand-in registers the phone). */
@RunWith(RobolectricTestRunner.class)
public class SignInByCodeTest {

    private static void await(BooleanSupplier done) throws InterruptedException {
        FollowTest.await(done);
    }

    @Test
    public void aNewPhoneSignsInWithTheCodeSentToIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing the singleton lets createInstanceWith build a new manager, so no account from
        // another test carries over.
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new StudyCertificationDelegate(app), null);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_login_by_code).performClick();
        // Two seconds of idling let the delayed work after the tap run, so the code screen's start
        // is recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent opened = shadowOf(login).getNextStartedActivity();
        assertEquals(LoginByCodeActivity.class.getName(), opened.getComponent().getClassName());

        LoginByCodeActivity byCode = Robolectric.buildActivity(LoginByCodeActivity.class, opened).setup().get();
        ((EditText) byCode.findViewById(R.id.et_account)).setText("13900000002");
        byCode.findViewById(R.id.tv_request_code).performClick();
        // A one-element array lets the await lambda store the code it reads.
        String[] code = new String[1];
        // sms returns null until the backend holds a code for the phone, so this polls until the
        // request has reached it.
        await(() -> (code[0] = sms("13900000002")) != null);
        assertNotNull(code[0]);
        await(() -> ShadowToast.getLatestToast() != null); // the screen's "code sent" toast comes after the server's answer

        // a wrong code is refused with the passport's message, and the screen stays
        byCode.privacyView.checkBox.setChecked(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // taps closer than the screen's fast-click gap are dropped
        ((EditText) byCode.findViewById(R.id.et_password)).setText("000000".equals(code[0]) ? "111111" : "000000");
        // Clearing the toasts means the wait below sees only the toast for this attempt.
        ShadowToast.reset();
        byCode.findViewById(R.id.btn_login).performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        // The failed attempt must leave the manager as guest.
        assertTrue(manager.isGuest());
        assertEquals("Wrong or expired code", toastText());
        assertFalse(byCode.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ((EditText) byCode.findViewById(R.id.et_password)).setText(code[0]);
        ShadowToast.reset();
        byCode.findViewById(R.id.btn_login).performClick();
        // Sign-in ends when the manager stops being a guest; the account then carries the phone
        // that was typed.
        await(() -> !manager.isGuest());
        assertEquals("13900000002", manager.getAccount().getPhone());
        // A successful sign-in also closes the sign-in screen that opened the code screen.
        assertTrue(login.isFinishing());
    }

    /** The text the app's toast shows (CxToast: a toast with the app's own ToastView). */
    private static String toastText() {
        // The toast's view is cast to ToastView to read its text.
        return ((ToastView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    /**
     * Reads the code the backend recorded for the phone from the "code" field of its JSON. A
     * failed request or missing field gives null, so polling continues.
     */
    private static String sms(String phone) {
        try {
            String body = new String(new URL("http://backend.local/sms?to=" + phone).openStream().readAllBytes());
            return JsonParser.parseString(body).getAsJsonObject().get("code").getAsString();
        } catch (Exception e) {
            return null;
        }
    }
}
