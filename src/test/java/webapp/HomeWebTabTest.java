/*
 * Runs two flows through the Home tab, each after a real login through the login screen. Discover,
 * the second page of the Home pager, holds a web viewer fragment whose bridge calls open other
 * screens. The first test has the page open a URL in a new viewer. It then checks that leaving
 * Discover and coming back makes the fragment send a refresh event to the page. The second test
 * sends a unit's open-resource call twice, the first only loading resource controls. It follows
 * the micro-app screen that opens until a homepage-params call switches that screen to its grid
 * mode. Both tests destroy the activities they built before returning.
 */
package webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.resource.ResourceManager;
import com.elnoren.mobile.study.home.invitecode.InviteCode;
import com.elnoren.mobile.study.home.mainpage.ui.HomeMicroAppActivity;
import com.elnoren.mobile.study.account.LoginActivity;
import com.elnoren.mobile.study.account.StudyCertificationDelegate;
import com.elnoren.mobile.study.home.mainpage2.MainPageFindFragment;
import com.elnoren.mobile.study.home.mainpage2.MainPageFragment;
import com.elnoren.mobile.study.home.mainpage2.MainPageParentFragment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.study.account.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import study.FollowTest;

/**
 * Home's Discover tab is the portal's home page in a web viewer inside the tab: a tile the page opens
 * (CLIENT_OPEN_URL, a new page) opens the web viewer on the tile's web app, and a later visit of the tab
 * asks the page to refresh (CLIENT_REFRESH_EVENT).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeWebTabTest {

    @Test
    public void discoverShowsThePortalPageWhoseTilesOpenWebApps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        // The static instance is cleared before a manager with the study delegate is created, so
        // the test starts with no account from an earlier test.
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new StudyCertificationDelegate(app), null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText("webtiles");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        // The login click only starts the sign-in, so the test waits for the manager to leave
        // guest mode before opening the tabs.
        FollowTest.await(() -> !manager.isGuest());
        assertFalse(manager.isGuest());

        // The tag extra opens the tabs on Home, which getCurrentPage then returns as a
        // MainPageParentFragment.
        Intent intent = new Intent(app, MainTabActivity.class).putExtra("tag", "tabHome");
        ActivityController<MainTabActivity> tabs = Robolectric.buildActivity(MainTabActivity.class, intent).setup();
        MainTabActivity activity = tabs.get();
        shadowOf(Looper.getMainLooper()).idle();
        MainPageFragment home = ((MainPageParentFragment) activity.getCurrentPage()).mainPageFragment;
        home.viewPager.setCurrentItem(1); // Discover
        MainPageFindFragment discover = (MainPageFindFragment) home.pagerAdapter.getItem(1);
        // Waiting on both the viewer fragment and its WebView keeps the bridge lookup below from
        // reading a null WebView.
        FollowTest.await(() -> discover.webFragment != null && discover.webFragment.webView != null);
        WebAppViewerFragment page = discover.webFragment;
        assertNotNull(page);
        assertEquals(MainPageFindFragment.HOME_URL, shadowOf(page.webView).getLastLoadedUrl());

        WebAppViewerFragment.JsBridge bridge = (WebAppViewerFragment.JsBridge)
                shadowOf(page.webView).getJavascriptInterface(WebAppViewerFragment.JS_BRIDGE_NAME);
        // With loadType 1 the URL opens in a new viewer activity rather than in this tab, as the
        // started intent below shows.
        bridge.postNotification("CLIENT_OPEN_URL",
                "{\"webUrl\":\"https://apps.example/library\",\"title\":\"Library\",\"loadType\":1,\"toolbarType\":1}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebAppViewerActivity.class.getName(), opened.getComponent().getClassName());
        // The new viewer receives a WebViewerParams parcel, not the url and title extras used when
        // tests start the viewer directly.
        WebViewerParams params = opened.getParcelableExtra("webViewerParams");
        assertEquals("https://apps.example/library", params.getUrl());
        assertEquals("Library", params.getTitle());

        // Leaving Discover and coming back is the later visit; idling the looper lets the refresh
        // script be evaluated.
        home.viewPager.setCurrentItem(0);
        home.viewPager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        String told = shadowOf(page.webView).getLastEvaluatedJavascript();
        assertTrue(told, told.startsWith("jsBridge.trigger('CLIENT_REFRESH_EVENT', {\"type\":1})"));
        tabs.pause().stop().destroy(); // the splash of a later test asks whether main tabs are open
    }

    @Test
    public void aUnitsMicroAppOpensAsItsGrid() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new StudyCertificationDelegate(app), null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText("microapp");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        FollowTest.await(() -> !manager.isGuest());

        Intent intent = new Intent(app, MainTabActivity.class).putExtra("tag", "tabHome");
        ActivityController<MainTabActivity> tabs = Robolectric.buildActivity(MainTabActivity.class, intent).setup();
        MainTabActivity activity = tabs.get();
        shadowOf(Looper.getMainLooper()).idle();
        MainPageFragment home = ((MainPageParentFragment) activity.getCurrentPage()).mainPageFragment;
        home.viewPager.setCurrentItem(1); // Discover
        MainPageFindFragment discover = (MainPageFindFragment) home.pagerAdapter.getItem(1);
        FollowTest.await(() -> discover.webFragment != null && discover.webFragment.webView != null);
        // This unit's dwcode is what the opened screen receives as its invite code, and its weburl
        // is what that screen's viewer loads.
        String unit = "{\"cataid\":\"100000031\",\"key\":\"u1\",\"content\":{\"dwcode\":\"482913\","
                + "\"displayname\":\"Riverside School\",\"weburl\":\"https://apps.example/riverside\"}}";
        // the first call only loads the resource controls (ResourceOpener stops on none loaded); the user opens it again
        discover.webFragment.dispatchProtocol("CLIENT_OPEN_RES", unit);
        // Waits until ResourceManager reports the resource controls loaded, which the second call
        // needs.
        FollowTest.await(() -> ResourceManager.getInstance().isLoadStatus(app));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the protocol's repeat guard
        // This time the call is taken, returning true, and starts the micro-app screen.
        assertTrue(discover.webFragment.dispatchProtocol("CLIENT_OPEN_RES", unit));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeMicroAppActivity.class.getName(), opened.getComponent().getClassName());
        InviteCode code = opened.getParcelableExtra(HomeMicroAppActivity.EXTRA_INVITE_CODE);
        assertEquals("482913", code.getDwcode());

        ActivityController<HomeMicroAppActivity> micro = Robolectric.buildActivity(HomeMicroAppActivity.class, opened).setup();
        shadowOf(Looper.getMainLooper()).idle();
        WebAppViewerFragment page = micro.get().webAppFragment;
        assertEquals("https://apps.example/riverside", shadowOf(page.webView).getLastLoadedUrl());
        // The micro-app screen starts out not in grid mode; the page's homepage-params call with
        // status 1 switches it.
        assertFalse(micro.get().isGridApp());
        assertTrue(page.dispatchProtocol("CLIENT_HOMEPAGE_PARAMS", "{\"status\":1}"));
        assertTrue(micro.get().isGridApp());
        // Destroys the micro-app screen first, then the tabs, so no open main tabs outlive the
        // test.
        micro.pause().stop().destroy();
        tabs.pause().stop().destroy();
    }
}
