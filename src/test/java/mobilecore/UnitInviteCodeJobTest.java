/*
 * Robolectric tests follow a unit's invite code through the sign-up screens: a fresh account signs
 * in, the test backend registers a random code for a unit, and the code page, the unit page and
 * the binding page are built in turn from the intents each one starts. The first test goes all the
 * way to the unit appearing in the unit list and on the server. The second checks only that the
 * account typed on the unit page leads the binding address. Both clear AccountManager.instance and
 * log in under a name made unique by System.nanoTime.
 */
package mobilecore;

import static mobilecore.SettingsJobsTest.await;
import static mobilecore.SettingsJobsTest.backend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.ui.InvitationCodeActivity;
import com.elnoren.mobile.login.ui.UnitListActivity;
import com.elnoren.mobile.login.ui.ValidInvitationCodeActivity;
import com.elnoren.mobile.study.account.LoginActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.AppLoginFlow;
import com.elnoren.study.account.EmptyAccountListener;
import com.elnoren.study.account.SimpleCertificationActivity;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A unit's invite code on the Invitation code screen (a group folder's menu): the unit's page asks the account there, and its binding page adds the unit to My units. */
@RunWith(RobolectricTestRunner.class)
public class UnitInviteCodeJobTest {

    /**
     * The whole path: a code check, refusal of an empty account, the binding address, then the
     * unit in My units.
     */
    @Test
    public void aUnitsCodeOpensItsPageWhoseBindingPageAddsTheUnit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        // Clearing the singleton makes createInstanceWith build a manager for this test's
        // application rather than reuse one from an earlier test.
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new AppLoginFlow(app), null);
        LoginActivity owner = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Login completes asynchronously through the listener, so the test waits until the manager
        // is no longer a guest.
        manager.loginWithAccount(owner, "unitcode" + System.nanoTime(), null, "secret1", new EmptyAccountListener());
        await(() -> !manager.isGuest());
        // A fresh eight-digit code: 70000000 plus at most 9999998, giving 70000000 to 79999998, so
        // it is unlikely to clash with codes registered by earlier runs.
        String code = String.valueOf(70000000 + (int) (Math.random() * 9999999));
        // Registers the code on the test backend for unit fid 7001 named "Hill School"; the space
        // is URL-encoded as %20.
        backend("unitCode?code=" + code + "&fid=7001&unitname=Hill%20School");

        Intent open = new Intent(app, InvitationCodeActivity.class).putExtra("fromWhere", "home_update");
        InvitationCodeActivity codePage = Robolectric.buildActivity(InvitationCodeActivity.class, open).setup().get();
        ((EditText) codePage.findViewById(R.id.etInvitationCode)).setText(code);
        codePage.findViewById(R.id.btnValidInviteCode).performClick();
        // The code page finishes once the check succeeds, and the activity it started is the unit
        // page.
        await(codePage::isFinishing);
        Intent opened = shadowOf(codePage).getNextStartedActivity();
        assertEquals(ValidInvitationCodeActivity.class.getName(), opened.getComponent().getClassName());

        // The unit page is built from the intent the code page started, so it gets exactly the
        // extras the code page put in it.
        ValidInvitationCodeActivity unitPage = Robolectric.buildActivity(ValidInvitationCodeActivity.class, opened).setup().get();
        assertEquals("Hill School", ((TextView) unitPage.findViewById(R.id.tvInviteCodeUnit)).getText().toString());
        assertEquals("Use your Account and password to verify the invitation code",
                ((TextView) unitPage.findViewById(R.id.tvLoginSuccess)).getText().toString());
        unitPage.findViewById(R.id.btnVerify).performClick();
        // With the account field empty, Verify shows the custom toast and the page stays open.
        assertTrue(ShadowToast.showedCustomToast("Account can not be empty", R.id.cx_widget_toast_text_view));
        assertFalse(unitPage.isFinishing());

        ((EditText) unitPage.findViewById(R.id.etAccount)).setText("hill01");
        ((EditText) unitPage.findViewById(R.id.etPassword)).setText("pw7");
        unitPage.findViewById(R.id.btnVerify).performClick();
        // The binding page's start is read from the application's shadow, not the unit page's.
        Intent bind = shadowOf(app).getNextStartedActivity();
        assertEquals(SimpleCertificationActivity.class.getName(), bind.getComponent().getClassName());
        String url = bind.getStringExtra("certificationUrl");
        // The binding address carries the unit's fid twice, as fid and as dxfid, and ends with the
        // code and encrypted=0.
        assertTrue(url, url.startsWith("https://passport.example/unitbind?") && url.contains("&fid=7001&dxfid=7001&")
                && url.endsWith("&invitecode=" + code + "&encrypted=0"));

        // the binding page posts that address as a sign-in: the account joins the unit and the unit's page closes
        Robolectric.buildActivity(SimpleCertificationActivity.class, bind).setup();
        // Building the binding page runs its sign-in, after which the unit page must close with
        // RESULT_OK.
        await(unitPage::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(unitPage).getResultCode());
        UnitListActivity units = Robolectric.buildActivity(UnitListActivity.class).setup().get();
        RecyclerView list = units.findViewById(R.id.rvUnit);
        // The unit list loads asynchronously and is expected to hold two entries; the server's
        // unit accounts for this puid must name Hill School.
        await(() -> list.getAdapter().getItemCount() == 2);
        assertTrue(SettingsJobsTest.get("https://auth.example/apis/user/getUnitAccounts?puid=" + manager.getAccount().getPuid())
                .contains("Hill School"));
    }

    /**
     * Only the start of the binding address is checked: the account typed on the unit page becomes
     * its first parameter, uname.
     */
    @Test
    public void theBindingPageGetsTheAccountTypedOnTheUnitsPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new AppLoginFlow(app), null);
        LoginActivity owner = Robolectric.buildActivity(LoginActivity.class).setup().get();
        manager.loginWithAccount(owner, "unitname" + System.nanoTime(), null, "secret1", new EmptyAccountListener());
        await(() -> !manager.isGuest());
        String code = String.valueOf(70000000 + (int) (Math.random() * 9999999));
        // A different fid and unit name from the first test, so the two tests' registrations on
        // the backend stay apart.
        backend("unitCode?code=" + code + "&fid=7002&unitname=Lake%20School");

        Intent open = new Intent(app, InvitationCodeActivity.class).putExtra("fromWhere", "home_update");
        InvitationCodeActivity codePage = Robolectric.buildActivity(InvitationCodeActivity.class, open).setup().get();
        ((EditText) codePage.findViewById(R.id.etInvitationCode)).setText(code);
        codePage.findViewById(R.id.btnValidInviteCode).performClick();
        await(codePage::isFinishing);
        Intent opened = shadowOf(codePage).getNextStartedActivity();
        ValidInvitationCodeActivity unitPage = Robolectric.buildActivity(ValidInvitationCodeActivity.class, opened).setup().get();
        ((EditText) unitPage.findViewById(R.id.etAccount)).setText("lake01");
        ((EditText) unitPage.findViewById(R.id.etPassword)).setText("pw7");
        unitPage.findViewById(R.id.btnVerify).performClick();
        String url = shadowOf(app).getNextStartedActivity().getStringExtra("certificationUrl");
        assertTrue(url, url.startsWith("https://passport.example/unitbind?uname=lake01&"));
    }
}
