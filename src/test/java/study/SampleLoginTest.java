/*
 * Tests the sample sign-in page in three steps on one page. A click with the account empty sets an
 * error on the account field at once. A wrong password ends in a toast and leaves the page open.
 * The right password closes the page and leaves the account signed in. A sign-in and sign-out
 * first leave the manager signed out, so the final check sees only the page's own sign-in.
 */
package study;

import static org.junit.Assert.*;

import android.app.Application;
import android.widget.EditText;

import com.elnoren.android.widget.ToastView;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.AppLoginFlow;
import com.elnoren.study.account.R;
import com.elnoren.study.account.sample.SampleLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The sample sign-in: an empty account is refused on the spot, a wrong password by the server, the right one signs in and closes it. */
@RunWith(RobolectricTestRunner.class)
public class SampleLoginTest {

    @Test
    public void signsInWithTheAccountsPassword() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new AppLoginFlow(app), null);
        FollowTest.signIn(manager, "sam");
        manager.logout();

        SampleLoginActivity page = Robolectric.buildActivity(SampleLoginActivity.class).setup().get();
        EditText account = page.findViewById(R.id.et_account);
        EditText password = page.findViewById(R.id.et_password);
        page.findViewById(R.id.btn_sign_in).performClick();
        // The error is checked straight after the click with no wait, so the empty account is
        // refused before anything asynchronous runs.
        assertEquals("账号不能为空", String.valueOf(account.getError()));

        account.setText("sam");
        password.setText("wrong");
        page.findViewById(R.id.btn_sign_in).performClick();
        // The wrong password is refused only after an asynchronous round trip, so the test waits
        // for a toast to appear.
        FollowTest.await(() -> ShadowToast.getLatestToast() != null);
        // The toast uses a custom view, so its text is read from the ToastView rather than from
        // the toast itself.
        assertEquals("Wrong account or password", ((ToastView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertFalse(page.isFinishing());

        password.setText("pw-sam");
        page.findViewById(R.id.btn_sign_in).performClick();
        // The page finishing is the sign of success; the account name then confirms who is signed
        // in.
        FollowTest.await(page::isFinishing);
        assertTrue(page.isFinishing());
        assertEquals("sam", manager.getAccount().getUname());
    }
}
