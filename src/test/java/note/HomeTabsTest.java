/*
 * Signs in through the real login screen, then opens the main tab activity on its home tab. It
 * checks that the home page fragment's pager holds five tabs, has been laid out and has loaded the
 * data of its first page. The account manager is recreated before the login so that the sign-in
 * lands in a manager made for this test's application.
 */
package note;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.study.account.LoginActivity;
import com.elnoren.mobile.study.account.StudyCertificationDelegate;
import com.elnoren.mobile.study.home.mainpage.ui.MainPageBaseFragment;
import com.elnoren.mobile.study.home.mainpage2.MainPageFragment;
import com.elnoren.mobile.study.home.mainpage2.MainPageParentFragment;
import com.elnoren.study.account.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import study.FollowTest;

/** Signed in, the Home tab lays out the tabs of the home config under its search box and loads the first one's page. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

    @Test
    public void theHomeTabShowsItsTabsAndLoadsTheFirstPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        // Clearing the static instance drops any manager left by an earlier test before
        // createInstanceWith makes a new one.
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new StudyCertificationDelegate(app), null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText("hometab");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        // The wait runs until the login takes effect; the assertion after it repeats the check, so
        // a wait that returns while the account is still a guest fails the test here.
        FollowTest.await(() -> !manager.isGuest());
        assertFalse(manager.isGuest());

        // By the cast below, the "tabHome" tag makes the current page a MainPageParentFragment,
        // the page the test inspects.
        Intent intent = new Intent(app, MainTabActivity.class).putExtra("tag", "tabHome");
        ActivityController<MainTabActivity> tabs = Robolectric.buildActivity(MainTabActivity.class, intent).setup();
        MainTabActivity activity = tabs.get();
        // Idling the main looper runs the work posted during setup, such as layout and the first
        // page's load, before any assertion reads the pager.
        shadowOf(Looper.getMainLooper()).idle();
        MainPageFragment home = ((MainPageParentFragment) activity.getCurrentPage()).mainPageFragment;
        // Records, Discover, Following, Micro reading, Videos: the default config's shown tabs
        assertEquals(5, home.pagerAdapter.getCount());
        // A height above zero shows that the pager was measured and laid out, not just created.
        assertTrue(home.viewPager.getHeight() > 0);
        assertTrue(((MainPageBaseFragment) home.pagerAdapter.getItem(0)).isDataLoaded());
        tabs.pause().stop().destroy(); // the splash of a later test asks whether main tabs are open
    }
}
