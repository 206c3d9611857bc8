/*
 * Signs a user in through the login screen, opens the main tabs on Me, and checks that the QR code
 * dialog and the Settings screen show the same invite code. The account manager is rebuilt on this
 * test's application before typed credentials are submitted. Each asynchronous step is waited for
 * with await before the next one acts. The main tabs are torn down at the end.
 */
package mobilecore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.main.branch.AppSettingActivity;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.resource.MineParentFragment;
import com.elnoren.mobile.study.account.LoginActivity;
import com.elnoren.mobile.study.account.StudyCertificationDelegate;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.mine.MineFragment2;
import com.elnoren.study.mine.QrcodeDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;
import study.FollowTest;

/** Me's QR code shows the user's invite code from the server, and Settings, opened from Me, shows the same code. */
@RunWith(RobolectricTestRunner.class)
public class InviteCodeJobTest {

    /**
     * Waits through FollowTest.await, then checks the condition once more: if the wait returns
     * while the condition is still false, the test fails with "timed out" instead of going on.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        FollowTest.await(done);
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void meShowsTheInviteCodeInItsQrCodeAndInSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        // Cleared before createInstanceWith, so no manager from an earlier test stays as the
        // instance.
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new StudyCertificationDelegate(app), null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText("ivy");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        // The login counts as done once the manager no longer reports a guest.
        await(() -> !manager.isGuest());

        // The tag extra selects the Me tab, which is why getCurrentPage can be cast to
        // MineParentFragment below.
        Intent intent = new Intent(app, MainTabActivity.class).putExtra("tag", "tabMine");
        ActivityController<MainTabActivity> tabs = Robolectric.buildActivity(MainTabActivity.class, intent).setup();
        MineFragment2 me = ((MineParentFragment) tabs.get().getCurrentPage()).mineFragment;
        // The profile is waited for before the QR icon is tapped, and idling the main looper then
        // brings the dialog in.
        await(() -> me.mViewModel.getUserProfile().getValue() != null);
        me.mIvQrcode.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is found under its class name as the fragment tag.
        QrcodeDialogFragment qrcode = (QrcodeDialogFragment) me.getChildFragmentManager()
                .findFragmentByTag(QrcodeDialogFragment.class.getName());
        await(() -> qrcode.inviteCodeView.getText().length() > 0);
        String code = qrcode.inviteCodeView.getText().toString();
        // The code must be exactly eight digits, for example 12345678.
        assertTrue(code.matches("\\d{8}"));
        assertTrue(qrcode.validityView.getText().toString().startsWith("Valid until "));
        assertTrue(qrcode.copyView.isEnabled());

        // Settings is started from the view model with the tabs activity as context; the recorded
        // intent then builds the screen, whose invite line must hold the same code.
        me.mViewModel.openSettings(tabs.get());
        Intent settings = shadowOf(tabs.get()).getNextStartedActivity();
        AppSettingActivity screen = Robolectric.buildActivity(AppSettingActivity.class, settings).setup().get();
        assertEquals("My invite code: " + code, ((TextView) screen.findViewById(R.id.tv_invite_code)).getText().toString());
        tabs.pause().stop().destroy(); // the splash of a later test asks whether main tabs are open
    }
}
