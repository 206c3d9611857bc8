/*
 * Signs in through the login screen and the AccountManager against the backend at backend.local,
 * then checks the session, a refused password, code-based phone sign-in, the certification screen
 * and the periodic check. Each test resets the static instance and creates a manager with an
 * AppLoginFlow before any screen runs. Sign-in is asynchronous, so each step waits through
 * FollowTest.await before it asserts.
 */
package com.elnoren.study.account;

import static org.junit.Assert.*;

import android.app.Application;
import android.widget.EditText;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.account.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;
import study.FollowTest;

/** Signing in on the sign-in screen through AccountManager against the backend stand-in, then the session check. */
@RunWith(RobolectricTestRunner.class)
public class AccountSignInTest {

    private static void await(BooleanSupplier done) throws InterruptedException {
        FollowTest.await(done);
    }

    /**
     * Fills the account and password fields and taps the login button; it returns right away while
     * the sign-in is still running.
     */
    private static LoginActivity signIn(String account, String password) {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.et_account)).setText(account);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    @Test
    public void signInKeepsTheAccountAndTheSessionHoldsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager.instance = null; // each test has its own application
        AccountManager manager = AccountManager.createInstanceWith(app, new AppLoginFlow(app), null);
        assertTrue(manager.isGuest());

        LoginActivity first = signIn("ann", "secret-1");
        // The manager leaves guest mode once the backend accepts the account.
        await(() -> !manager.isGuest());
        assertFalse(manager.isLoggingIn());
        assertEquals("ann", manager.getAccount().getUname());
        // A successful sign-in closes the login screen.
        assertTrue(first.isFinishing());
        String puid = manager.getAccount().getPuid();

        // the stored session answers the account check with the same account
        manager.reloadAccount();
        // Reloads the stored account and checks it against the server; the puid must stay the same
        // afterwards.
        manager.checkAccount(false);
        await(() -> !manager.isLoggingIn());
        assertEquals(puid, manager.getAccount().getPuid());

        // a wrong password is refused and the signed-in account stays
        LoginActivity second = signIn("ann", "wrong");
        // A refused attempt ends both the sign-in and the wait once an error toast has been shown.
        await(() -> !manager.isLoggingIn() && ShadowToast.getLatestToast() != null);
        // The login screen stays open after a refusal.
        assertFalse(second.isFinishing());
        assertEquals(puid, manager.getAccount().getPuid());

        manager.logout();
        assertTrue(manager.isGuest());
    }

    @Test
    public void versionsBelowFourOneAreOld() {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager.instance = null; // each test has its own application
        AccountManager manager = AccountManager.createInstanceWith(app, new AppLoginFlow(app), null);
        // Versions are compared part by part as numbers: "3.9" and "4.0.2" are below 4.1, while
        // "10.0" is not, even though it sorts before "4.1" as text.
        assertTrue(manager.isOldVersion("3.9"));
        assertTrue(manager.isOldVersion("4.0.2"));
        assertFalse(manager.isOldVersion("4.1"));
        assertFalse(manager.isOldVersion("10.0"));
        // "4", "4.x" and the empty string are not treated as old.
        assertFalse(manager.isOldVersion("4"));
        assertFalse(manager.isOldVersion("4.x"));
        assertFalse(manager.isOldVersion(""));
    }

    @Test
    public void signInWithACodeSentToThePhone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new AppLoginFlow(app), null);
        LoginActivity owner = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // One-element array so the callback can store the message it got.
        final String[] sent = new String[1];
        // Asks the backend to send a code to this number with country code 86; the third argument
        // is null.
        manager.checkLoginState(owner, "13800000001", "86", null, new LoginStateListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(String error) {
                sent[0] = "error: " + error;
            }

            @Override
            public void onSuccess(String message) {
                sent[0] = message;
            }
        });
        await(() -> sent[0] != null);
        // Reads the code the backend recorded as sent to this number from its sms endpoint.
        String code = com.google.gson.JsonParser.parseString(new String(new java.net.URL("http://backend.local/sms?to=13800000001")
                .openStream().readAllBytes())).getAsJsonObject().get("code").getAsString();
        // assertNotNull takes the message first, so this checks the code and shows the callback's
        // text on failure.
        assertNotNull(sent[0], code);

        // The wrong code "000000" leaves the manager a guest; only the sent code signs in.
        manager.loginWithMobile(owner, "13800000001", "86", "000000", new EmptyAccountListener());
        await(() -> !manager.isLoggingIn());
        assertTrue(manager.isGuest());
        manager.loginWithMobile(owner, "13800000001", "86", code, new EmptyAccountListener());
        await(() -> !manager.isGuest());
        assertEquals("13800000001", manager.getAccount().getPhone());
    }

    @Test
    public void certificationScreenChecksTheSessionAndCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new AppLoginFlow(app), null);
        signIn("bob", "pw-2");
        await(() -> !manager.isGuest());

        // The certification screen checks the signed-in session on its own and closes itself.
        SimpleCertificationActivity screen = Robolectric.buildActivity(SimpleCertificationActivity.class).setup().get();
        await(() -> screen.isFinishing());
        assertTrue(screen.isFinishing());
        assertEquals("bob", manager.getAccount().getUname());
    }

    @Test
    public void periodicCheckSignsOutAnAccountWhoseSessionIsGone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new AppLoginFlow(app), null);
        // An account the server does not know is written straight to storage and loaded.
        AccountStorage.saveAccountJson(app, "{\"uid\":\"77\",\"puid\":\"77\",\"uname\":\"old\"}");
        manager.reloadAccount();
        assertFalse(manager.isGuest());

        // The receiver runs the account check; for this account it signs out and clears storage.
        new CheckAccountStatusReceive().onReceive(app, new android.content.Intent());
        await(() -> manager.isGuest());
        assertTrue(manager.isGuest());
        assertNull(AccountStorage.getAccount(app));
    }
}
