/*
 * Signs a fresh account in, calls the settings view model's changePassword with a wrong and then
 * the right old password, logs out, and tries both passwords. signIn and change turn the login
 * listener and the LiveData answer into plain results by waiting on a shared field or array slot.
 */
package mobilecore;

import static mobilecore.SettingsJobsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.lifecycle.LiveData;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.main.branch.viewmodel.SettingViewModel;
import com.elnoren.mobile.settings.loader.SetPwdResult;
import com.elnoren.mobile.study.account.LoginActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.AppLoginFlow;
import com.elnoren.study.account.EmptyAccountListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Change the password (Account and security): SettingPwdActivity stops as it opens on a colour the code hides, so its
 * call runs here as the screen makes it: a wrong old password is refused, the right one changes it, and only the new
 * one signs in.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordJobTest {

    /**
     * Error text from the latest sign-in attempt. Each signIn resets it, and only the failure
     * callback sets it, so null afterwards means no failure was reported.
     */
    private static String failure;

    private static void signIn(AccountManager manager, String name, String password) throws Exception {
        failure = null;
        LoginActivity owner = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Only onFailure is overridden; success is read from the manager's guest state.
        manager.loginWithAccount(owner, name, null, password, new EmptyAccountListener() {
            @Override
            public void onFailure(String errorMsg) {
                failure = errorMsg;
            }
        });
        // Returns on either outcome, a signed-in account or a failure message.
        await(() -> !manager.isGuest() || failure != null);
    }

    private static SetPwdResult change(String old, String now) throws Exception {
        // observeForever needs no lifecycle owner, and the one-element array lets the lambda hand
        // its value out.
        LiveData<SetPwdResult> answer = new SettingViewModel().changePassword(old, now);
        SetPwdResult[] got = new SetPwdResult[1];
        answer.observeForever(r -> got[0] = r);
        await(() -> got[0] != null);
        return got[0];
    }

    @Test
    public void theOldPasswordIsCheckedAndTheNewOneSignsIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new AppLoginFlow(app), null);
        // The nano time makes the name new on each run, for example pw123456789, so no earlier
        // run's password applies to it.
        String name = "pw" + System.nanoTime();
        signIn(manager, name, "secret1");
        assertFalse(manager.isGuest());

        SetPwdResult wrong = change("secret9", "secret2");
        assertFalse(wrong.getResult());
        assertEquals("The old password is wrong", wrong.getMes());
        assertTrue(change("secret1", "secret2").getResult());

        manager.logout();
        await(manager::isGuest);
        // After the change, the old password must fail with this message and the new one must sign
        // in.
        signIn(manager, name, "secret1");
        assertEquals("Wrong account or password", failure);
        signIn(manager, name, "secret2");
        assertFalse(manager.isGuest());
    }
}
