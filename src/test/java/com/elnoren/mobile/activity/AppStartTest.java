/*
 * Follows a first launch from start to finish. AccountManager starts as a guest, and
 * SplashActivity shows a privacy dialog. Accepting it makes the splash start the sign-in screen
 * and the main tabs, then finish. Entering credentials in LoginActivity takes the account out of
 * guest state, and the tab activity then shows the fourth tab's page. Robolectric does not launch
 * the started activities, so each is built from its captured intent.
 */
package com.elnoren.mobile.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.elnoren.mobile.AppApplication;
import com.elnoren.mobile.AppInitializer;
import com.elnoren.mobile.R;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.study.account.LoginActivity;
import com.elnoren.study.account.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import study.FollowTest;

/** The start: AppApplication, the splash's privacy consent, sign-in for a new user, then the main tabs. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void consentThenSignInLeadsToTheMainTabs() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppApplication);
        AccountManager.instance = null; // one per process: this test's application gets its own
        AppInitializer.initAccount(RuntimeEnvironment.getApplication());
        // A manager freshly set up for this test holds no signed-in account, so it reports a
        // guest.
        assertTrue(AccountManager.getInstance().isGuest());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The dialog is found by its tag, and getDialog returns it because the dialog is already
        // showing after setup().
        DialogFragment consent = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("PrivacyPolicyDialog");
        consent.getDialog().findViewById(R.id.tv_accept).performClick();
        // Advances the paused main looper by two seconds, so work the splash posted with a delay
        // inside that window runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // a guest gets the sign-in screen over the main tabs
        Intent login = shadowOf(splash).getNextStartedActivity();
        // Intents come back in the order they were started, so the sign-in intent precedes the
        // main-tabs one.
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(MainTabActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((EditText) activity.findViewById(R.id.et_account)).setText("newcomer");
        ((EditText) activity.findViewById(R.id.et_password)).setText("first-pass");
        activity.findViewById(R.id.btn_login).performClick();
        // Sign-in completes asynchronously, so the test waits until the manager no longer reports
        // a guest.
        FollowTest.await(() -> !AccountManager.getInstance().isGuest());
        assertEquals("newcomer", AccountManager.getInstance().getAccount().getUname());
        assertTrue(activity.isFinishing());

        Activity tabs = Robolectric.buildActivity(MainTabActivity.class, home).setup().get();
        // rb_tab04 is the fourth tab button, whose page is expected to be MineParentFragment.
        tabs.findViewById(R.id.rb_tab04).performClick();
        assertEquals("com.elnoren.mobile.resource.MineParentFragment",
                ((MainTabActivity) tabs).getCurrentPage().getClass().getName());
    }
}
