/*
 * Logs in through the login screen, opens the schedule list and taps the calendar entry in its
 * header, then builds the viewer from the intent that tap started. The viewer is expected to load
 * the schedule page's URL, show its title in the toolbar and finish on back, because it has no
 * page history to step back through.
 */
package webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.mobileoa.schedule.ScheduleListActivity;
import com.elnoren.mobile.study.account.LoginActivity;
import com.elnoren.mobile.study.account.StudyCertificationDelegate;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import study.FollowTest;

/** Me, Schedule: the list's Calendar row opens the calendar web app in the viewer under its title; back leaves it. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleWebAppTest {

    @Test
    public void theCalendarRowOpensItsPageInTheViewer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        // Clearing the singleton first keeps an account left by an earlier test from being reused.
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new StudyCertificationDelegate(app), null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText("webapp-planner");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        // Login completes asynchronously, so the test waits for the manager to leave guest mode
        // and then asserts it, in case the wait ended without it.
        FollowTest.await(() -> !manager.isGuest());
        assertFalse(manager.isGuest());

        ScheduleListActivity schedule = Robolectric.buildActivity(ScheduleListActivity.class).setup().get();
        // The header view has to have been filled in before a click on it can open anything.
        assertTrue(schedule.fragment.headerView.topScheduleView.getChildCount() > 0); // a word to tap
        schedule.fragment.headerView.topScheduleView.performClick();
        // The tap only records its intent; the test builds the viewer from it as the system would.
        Intent opened = shadowOf(schedule).getNextStartedActivity();
        assertEquals(WebAppViewerActivity.class.getName(), opened.getComponent().getClassName());

        WebAppViewerActivity viewer = Robolectric.buildActivity(WebAppViewerActivity.class, opened).setup().get();
        assertEquals("https://office.example/front/apps/schedule/index", shadowOf(viewer.fragment.webView).getLastLoadedUrl());
        assertEquals("日程", viewer.fragment.toolbar.getTitleView().getText().toString());
        // With a single loaded page there is no history, so back finishes the viewer.
        viewer.onBackPressed();
        assertTrue(viewer.isFinishing());
    }
}
