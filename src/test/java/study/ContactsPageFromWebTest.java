package study;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.contacts.ContactDepartmentDao;
import app.contacts.ContactPersonDao;
import app.contacts.PersonsDeptsDao;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.study.home.mainpage2.MainPageFindFragment;
import com.elnoren.mobile.study.home.mainpage2.MainPageFragment;
import com.elnoren.mobile.study.home.mainpage2.MainPageParentFragment;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.AppLoginFlow;
import com.elnoren.study.contacts.ContactManager;
import com.elnoren.study.contacts.ui.ContactsPersonActivity;

import java.time.Duration;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * A web page's choice of people (CLIENT_CHOOSE_ALLTYPE, showContact with a unit and its department): the contacts
 * page (ContactsPersonActivity) opens on the department and lists its people with tick boxes, and Done hands back
 * the one ticked, which the protocol hands the page (CLIENT_CHOOSE_ALLTYPE_RESULT): from a page in the web viewer
 * (its activity hands the result on), and from Home's Discover page inside the main tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsPageFromWebTest {

    @Test
    public void aPersonTickedOnTheContactsPageIsHandedBack() throws Exception {
        signInTwo("abby-web", "study-wes");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebAppViewerActivity.class)
                .putExtra("url", "https://apps.example/page").putExtra("title", "Apps");
        WebAppViewerActivity viewer = Robolectric.buildActivity(WebAppViewerActivity.class, intent).setup().get();
        String answer = choose(viewer, viewer.fragment, "abby-web", "study-wes");
        assertTrue(answer, answer.startsWith("jsBridge.trigger('CLIENT_CHOOSE_ALLTYPE_RESULT'") && answer.contains("abby-web"));
    }

    @Test
    public void aPersonTickedFromDiscoverIsHandedBackToThePage() throws Exception {
        signInTwo("abby-tab", "study-tab");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class).putExtra("tag", "tabHome");
        ActivityController<MainTabActivity> tabs = Robolectric.buildActivity(MainTabActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        MainPageFragment home = ((MainPageParentFragment) tabs.get().getCurrentPage()).mainPageFragment;
        home.viewPager.setCurrentItem(1); // Discover
        MainPageFindFragment discover = (MainPageFindFragment) home.pagerAdapter.getItem(1);
        FollowTest.await(() -> discover.webFragment != null && discover.webFragment.webView != null);
        String answer = choose(tabs.get(), discover.webFragment, "abby-tab", "study-tab");
        assertTrue(answer, answer.startsWith("jsBridge.trigger('CLIENT_CHOOSE_ALLTYPE_RESULT'") && answer.contains("abby-tab"));
        tabs.pause().stop().destroy(); // the splash of a later test asks whether main tabs are open
    }

    /** Two people sign in (the first is first on the page, under A) and the unit's people are synced to the device. */
    private static void signInTwo(String first, String second) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new AppLoginFlow(app), null);
        ContactManager.resetInstance();
        ContactDepartmentDao.clearInstance();
        PersonsDeptsDao.clearInstance();
        ContactPersonDao.clearInstance();
        FollowTest.signIn(manager, first);
        FollowTest.signIn(manager, second);
        // the unit's people on the device, as the contacts pages (New chat's, a group's Add members) sync them
        ContactsPickerTest.sync(app);
    }

    /**
     * The page (on host) asks for people of the unit's department; on the contacts page, first is ticked and Done
     * taps; the screen's result goes to host. Returns what the app then sent the page.
     */
    private static String choose(Activity host, WebAppViewerFragment page, String first, String second) throws Exception {
        WebAppViewerFragment.JsBridge bridge = (WebAppViewerFragment.JsBridge)
                shadowOf(page.webView).getJavascriptInterface(WebAppViewerFragment.JS_BRIDGE_NAME);
        bridge.postNotification("CLIENT_CHOOSE_ALLTYPE",
                "{\"showContact\":1,\"fid\":\"1000\",\"departmentId\":\"1000\",\"name\":\"Study Unit\",\"chooseDept\":1}");
        ShadowLooper.idleMainLooper();
        Intent toContacts = shadowOf(host).getNextStartedActivity();
        assertEquals(ContactsPersonActivity.class.getName(), toContacts.getComponent().getClassName());
        Activity contacts = ContactsPickerTest.open(toContacts);
        FollowTest.await(() -> ContactsPickerTest.texts(contacts.getWindow().getDecorView()).contains("|" + first + "|"));
        String shown = ContactsPickerTest.texts(contacts.getWindow().getDecorView());
        assertTrue(shown, shown.contains("|Done||Select all|") && shown.contains("|" + second + "|"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a user's pause: the app takes no tap within half a second of its last
        ContactsPickerTest.tap(FollowTest.withText(contacts.getWindow().getDecorView(), first));
        FollowTest.await(() -> FollowTest.withText(contacts.getWindow().getDecorView(), "Done(1)") != null);
        shown = ContactsPickerTest.texts(contacts.getWindow().getDecorView());
        assertTrue(shown, shown.contains("|Done(1)|"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ContactsPickerTest.tap(FollowTest.withText(contacts.getWindow().getDecorView(), "Done(1)"));
        assertTrue(contacts.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(contacts).getResultCode());
        // the host activity hands the result to the protocol, which answers the page with the people chosen
        shadowOf(host).receiveResult(toContacts, Activity.RESULT_OK, shadowOf(contacts).getResultIntent());
        ShadowLooper.idleMainLooper();
        return String.valueOf(shadowOf(page.webView).getLastEvaluatedJavascript());
    }
}
