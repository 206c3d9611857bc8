package study;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.ConversationListFragment;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.AppLoginFlow;
import com.elnoren.study.contacts.ContactManager;
import com.elnoren.study.contacts.ui.BuildNewDeptActivity;
import com.elnoren.mobile.study.account.LoginByCodeActivity;
import com.google.gson.JsonParser;

import java.net.URL;
import java.time.Duration;

import app.contacts.ContactDepartmentDao;
import app.contacts.ContactPersonDao;
import app.contacts.ContactPersonInfoTable;
import app.contacts.PersonGroupTable;
import app.contacts.PersonInGroupTable;
import app.contacts.PersonsDeptsDao;
import app.database.ChatDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Messages' New chat, for an account in no unit (a phone signed in by code): its + opens the new team page (Teams); a name saved makes the team on the contacts server and
 * opens its code page, which shows the name and the team's invite code as the server gave it. Its Add member (the picker's Search, Done(1), OK)
 * puts a person into the team, and the code page lists them.
 */
@RunWith(RobolectricTestRunner.class)
public class NewChatTeamTest {

    @Test
    public void newChatsPlusMakesATeamAndShowsItsInviteCode() throws Exception {
        Activity codePage = teamCodePage().get();
        assertEquals("Teachers", ((TextView) codePage.findViewById(R.id.tvLabGroupName)).getText().toString());
        String code = ((TextView) codePage.findViewById(R.id.tvInviteCode)).getText().toString();
        assertTrue(code, code.matches("\\d{8}"));
    }

    @Test
    public void addMemberPutsAPersonFoundBySearchIntoTheTeam() throws Exception {
        ActivityController<Activity> codePage = teamCodePage("study-yan");
        View page = codePage.get().getWindow().getDecorView();
        ContactsPickerTest.tap(FollowTest.withText(page, "Add member"));
        Intent toPicker = shadowOf(codePage.get()).getNextStartedActivity();
        codePage.pause().stop();
        ActivityController<Activity> pickerPage = controller(toPicker);
        Activity picker = pickerPage.get();
        FollowTest.await(() -> ContactsPickerTest.texts(picker.getWindow().getDecorView()).contains("|Search|"));
        ContactsPickerTest.tap(FollowTest.withText(picker.getWindow().getDecorView(), "Search"));
        Intent toSearch = shadowOf(picker).getNextStartedActivity();
        pickerPage.pause().stop();
        Activity search = ContactsPickerTest.open(toSearch);
        ((TextView) search.findViewById(R.id.et_keyword)).setText("yan");
        FollowTest.await(() -> FollowTest.withText(search.getWindow().getDecorView(), "study-yan") != null);
        ContactsPickerTest.tap(FollowTest.withText(search.getWindow().getDecorView(), "study-yan"));
        ContactsPickerTest.tap(FollowTest.withText(search.getWindow().getDecorView(), "Done(1)"));
        assertTrue(search.isFinishing());

        pickerPage.restart();
        shadowOf(picker).receiveResult(toSearch, shadowOf(search).getResultCode(), ContactsPickerTest.parceled(shadowOf(search).getResultIntent()));
        pickerPage.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // taps closer than the screen's fast-click gap are dropped
        ContactsPickerTest.tap(FollowTest.withText(picker.getWindow().getDecorView(), "OK"));
        FollowTest.await(picker::isFinishing);
        assertTrue(picker.isFinishing());
        codePage.restart();
        shadowOf(codePage.get()).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        codePage.resume();
        FollowTest.await(() -> ContactsPickerTest.texts(page).contains("|study-yan|"));
        assertTrue(ContactsPickerTest.texts(page), ContactsPickerTest.texts(page).contains("|study-yan|"));
    }

    /**
     * A phone signed in by code (after the accounts named, each signed in by password) makes Teachers from New chat's +;
     * the team's code page, as it opens after the save.
     */
    private static ActivityController<Activity> teamCodePage(String... earlier) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new AppLoginFlow(app), null);
        for (String name : earlier) {
            FollowTest.signIn(manager, name);
            // its unit's contacts synced to the device, then Me's Sign out
            ContactsPickerTest.sync(app);
            manager.logout();
            FollowTest.await(manager::isGuest);
        }
        ContactManager.resetInstance();
        ContactDepartmentDao.clearInstance();
        PersonsDeptsDao.clearInstance();
        ContactPersonDao.clearInstance();
        ChatDatabase.instance3 = null;
        ChatDatabase.getInstance(app).init("elnoren_contact.db",
                new Class[]{ContactPersonInfoTable.class, PersonGroupTable.class, PersonInGroupTable.class});
        signInByCode(manager, "139" + String.format("%08d", System.nanoTime() % 100000000)); // a phone's account is in no unit

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ConversationListFragment list = ConversationListFragment.newInstance(null);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        list.openNewChatPage(); // the + menu's New chat
        Activity newChat = controller(shadowOf(host).getNextStartedActivity()).get();
        View plus = newChat.findViewById(R.id.btnRight);
        FollowTest.await(() -> plus.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, plus.getVisibility());
        plus.performClick();

        Intent toTeam = shadowOf(newChat).getNextStartedActivity();
        assertEquals(BuildNewDeptActivity.class.getName(), toTeam.getComponent().getClassName());
        BuildNewDeptActivity team = Robolectric.buildActivity(BuildNewDeptActivity.class, toTeam).setup().get();
        ((TextView) team.findViewById(R.id.editName)).setText("Teachers");
        team.findViewById(R.id.btnRight).performClick();
        FollowTest.await(team::isFinishing);
        assertTrue(team.isFinishing());
        ActivityController<Activity> codePage = controller(shadowOf(team).getNextStartedActivityForResult().intent);
        FollowTest.await(() -> codePage.get().findViewById(R.id.tvInviteCode) != null);
        return codePage;
    }

    /** Signs in by the code sent to the phone (sign-in's "Sign in with a code sent to your phone"). */
    static void signInByCode(AccountManager manager, String phone) throws Exception {
        LoginByCodeActivity byCode = Robolectric.buildActivity(LoginByCodeActivity.class).setup().get();
        ((EditText) byCode.findViewById(R.id.et_account)).setText(phone);
        byCode.findViewById(R.id.tv_request_code).performClick();
        String[] code = new String[1];
        FollowTest.await(() -> (code[0] = sms(phone)) != null);
        byCode.privacyView.checkBox.setChecked(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // taps closer than the screen's fast-click gap are dropped
        ((EditText) byCode.findViewById(R.id.et_password)).setText(code[0]);
        byCode.findViewById(R.id.btn_login).performClick();
        FollowTest.await(() -> !manager.isGuest());
        assertFalse(manager.isGuest());
    }

    static String sms(String phone) {
        try {
            String body = new String(new URL("http://backend.local/sms?to=" + phone).openStream().readAllBytes());
            return JsonParser.parseString(body).getAsJsonObject().get("code").getAsString();
        } catch (Exception e) {
            return null;
        }
    }

    /** Starts the activity an intent names, as the system does. */
    @SuppressWarnings("unchecked")
    private static ActivityController<Activity> controller(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
    }
}
