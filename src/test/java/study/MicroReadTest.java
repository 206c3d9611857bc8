/*
 * Signs in, opens MainTabActivity on the home tab and switches the home pager to the tab
 * MainPageConfigManager recognizes as micro reading. It then waits until ResourceLogDao holds an
 * app-entry record for that user. Back on the first tab, it finds the recents row by its label,
 * clicks the nearest clickable ancestor and checks that MicroReadActivity starts. The started
 * activity must host MainPageMicroReadFragment in its container and show the Recommended text.
 */
package study;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.resource.ResourceCatalog;
import com.elnoren.mobile.study.account.StudyCertificationDelegate;
import com.elnoren.mobile.study.home.mainpage2.MainPageConfigManager;
import com.elnoren.mobile.study.home.mainpage2.MainPageFragment;
import com.elnoren.mobile.study.home.mainpage2.MainPageMicroReadFragment;
import com.elnoren.mobile.study.home.mainpage2.MainPageParentFragment;
import com.elnoren.mobile.study.home.mainpage2.microread.MicroReadActivity;
import com.elnoren.study.account.AccountManager;

import app.resource.db.ResourceLogDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Home's Micro reading tab records 微读书 among the recents, whose row opens micro reading (MicroReadActivity). */
@RunWith(RobolectricTestRunner.class)
public class MicroReadTest {

    @Test
    public void theMicroReadingTabsRecordOpensMicroReading() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.instance = null;
        // Built with StudyCertificationDelegate, where the follow tests use AppLoginFlow.
        AccountManager manager = AccountManager.createInstanceWith(app, new StudyCertificationDelegate(app), null);
        String uid = FollowTest.signIn(manager, "microreads");

        Intent intent = new Intent(app, MainTabActivity.class).putExtra("tag", "tabHome");
        ActivityController<MainTabActivity> tabs = Robolectric.buildActivity(MainTabActivity.class, intent).setup();
        MainTabActivity activity = tabs.get();
        // The pager's fragments may appear after setup, so the page type and the adapter's
        // fragments are awaited before the cast below.
        FollowTest.await(() -> activity.getCurrentPage() instanceof MainPageParentFragment
                && ((MainPageParentFragment) activity.getCurrentPage()).mainPageFragment.pagerAdapter.hasFragments());
        MainPageFragment home = ((MainPageParentFragment) activity.getCurrentPage()).mainPageFragment;
        int microRead = -1;
        // Keeps the last matching index; -1 remains if no tab matches.
        for (int i = 0; i < home.pagerAdapter.getCount(); i++) {
            if (MainPageConfigManager.isMicroReadTab(home.pagerAdapter.getTab(i))) microRead = i;
        }
        // Above 0 rather than just found, because switching back to tab 0 afterwards is what shows
        // the recents.
        assertTrue(microRead > 0);
        home.viewPager.setCurrentItem(microRead);
        ResourceLogDao dao = ResourceLogDao.getInstance(app);
        // The record is keyed by this uid, the app-entry catalog and a fixed key; the test waits
        // for it before leaving the tab.
        FollowTest.await(() -> dao.findByKey(uid, ResourceCatalog.CATA_APP_ENTRY, "weidushu") != null);
        home.viewPager.setCurrentItem(0);
        View decor = activity.getWindow().getDecorView();
        FollowTest.await(() -> FollowTest.withText(decor, "微读书") != null);
        View row = FollowTest.withText(decor, "微读书");
        assertNotNull(row);
        while (!row.isClickable()) row = (View) row.getParent();
        row.performClick();
        // peek leaves the intent queued so the get below can take it.
        FollowTest.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(MicroReadActivity.class.getName(), opened.getComponent().getClassName());

        MicroReadActivity read = Robolectric.buildActivity(MicroReadActivity.class, opened).setup().get();
        FollowTest.await(() -> read.getSupportFragmentManager().findFragmentById(com.elnoren.mobile.R.id.fl_container) != null);
        assertTrue(read.getSupportFragmentManager().findFragmentById(com.elnoren.mobile.R.id.fl_container) instanceof MainPageMicroReadFragment);
        assertNotNull(FollowTest.withText(read.getWindow().getDecorView(), "Recommended"));
        tabs.pause().stop().destroy(); // the splash of a later test asks whether main tabs are open
    }
}
