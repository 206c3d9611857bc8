package study;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.contacts.ContactDepartmentDao;
import app.contacts.ContactMultipleUnitsDao;
import app.contacts.ContactPersonDao;
import app.contacts.PersonsDeptsDao;

import com.elnoren.library.app.AppLifecycleManager;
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
import org.robolectric.shadows.ShadowLooper;

/**
 * A web page's choice of people (CLIENT_CHOOSE_ALLTYPE, showContact with a unit and its department): the contacts
 * page (ContactsPersonActivity) opens on the department and lists its people with tick boxes, and Done hands back
 * the one ticked, which the protocol hands the page (CLIENT_CHOOSE_ALLTYPE_RESULT).
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsPageFromWebTest {

    @Test
    public void aPersonTickedOnTheContactsPageIsHandedBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new AppLoginFlow(app), null);
        ContactManager.resetInstance();
        ContactDepartmentDao.clearInstance();
        PersonsDeptsDao.clearInstance();
        ContactPersonDao.clearInstance();
        FollowTest.signIn(manager, "abby-web"); // first on the page (under A), laid out without scrolling
        FollowTest.signIn(manager, "study-wes");
        // the unit's people on the device, as the contacts pages (New chat's, a group's Add members) sync them
        FollowTest.await(() -> !ContactMultipleUnitsDao.getInstance(app).getAll().isEmpty());
        ContactsPickerTest.sync(app);

        Intent intent = new Intent(app, WebAppViewerActivity.class)
                .putExtra("url", "https://apps.example/page").putExtra("title", "Apps");
        WebAppViewerActivity viewer = Robolectric.buildActivity(WebAppViewerActivity.class, intent).setup().get();
        WebAppViewerFragment.JsBridge bridge = (WebAppViewerFragment.JsBridge)
                shadowOf(viewer.fragment.webView).getJavascriptInterface(WebAppViewerFragment.JS_BRIDGE_NAME);
        bridge.postNotification("CLIENT_CHOOSE_ALLTYPE",
                "{\"showContact\":1,\"fid\":\"1000\",\"departmentId\":\"1000\",\"name\":\"Study Unit\",\"chooseDept\":1}");
        ShadowLooper.idleMainLooper();
        Intent toContacts = shadowOf(viewer).getNextStartedActivity();
        assertEquals(ContactsPersonActivity.class.getName(), toContacts.getComponent().getClassName());
        Activity contacts = ContactsPickerTest.open(toContacts);
        FollowTest.await(() -> ContactsPickerTest.texts(contacts.getWindow().getDecorView()).contains("|abby-web|"));
        String shown = ContactsPickerTest.texts(contacts.getWindow().getDecorView());
        assertTrue(shown, shown.contains("|Done||Select all|") && shown.contains("|study-wes|"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a user's pause: the app takes no tap within half a second of its last
        ContactsPickerTest.tap(FollowTest.withText(contacts.getWindow().getDecorView(), "abby-web"));
        FollowTest.await(() -> FollowTest.withText(contacts.getWindow().getDecorView(), "Done(1)") != null);
        shown = ContactsPickerTest.texts(contacts.getWindow().getDecorView());
        assertTrue(shown, shown.contains("|Done(1)|"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ContactsPickerTest.tap(FollowTest.withText(contacts.getWindow().getDecorView(), "Done(1)"));
        assertTrue(contacts.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(contacts).getResultCode());
        // the web viewer hands the result to the protocol, which answers the page with the people chosen
        shadowOf(viewer).receiveResult(toContacts, Activity.RESULT_OK, shadowOf(contacts).getResultIntent());
        ShadowLooper.idleMainLooper();
        String answer = String.valueOf(shadowOf(viewer.fragment.webView).getLastEvaluatedJavascript());
        assertTrue(answer, answer.startsWith("jsBridge.trigger('CLIENT_CHOOSE_ALLTYPE_RESULT'") && answer.contains("abby-web"));
    }
}
