package chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.elnoren.mobile.AccountEventHandler;
import com.elnoren.mobile.AppApplication;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.ConversationListFragment;
import com.elnoren.mobile.study.account.LoginActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.AppLoginFlow;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.elnoren.study.mine.PersonalInfoActivity;
import com.elnoren.study.mine.ProfileIntents;
import com.hyphenate.chat.EMClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ThreadLocalRandom;
import java.util.function.BooleanSupplier;

import app.chat.limit.GroupChatInfoDao;
import app.contacts.ContactPersonDao;
import app.contacts.ContactPersonInfoTable;
import app.contacts.PersonGroupDao;
import app.contacts.PersonGroupTable;
import app.contacts.PersonInGroupDao;
import app.contacts.PersonInGroupTable;
import app.database.ChatDatabase;
import app.database.DatabaseManager;
import app.database.DbConfig;
import app.database.GroupDatabase;
import study.FollowTest;

/**
 * One-to-one chat between two accounts: one opens the other's profile (as the person search opens it), Send message
 * opens the chat, a text is sent; the other signs in after, finds the conversation with the sender's name and its
 * unread count on the message tab, opens it and reads the text.
 */
@RunWith(RobolectricTestRunner.class)
public class OneToOneChatJobTest {

    static void await(BooleanSupplier done) throws InterruptedException {
        FollowTest.await(done);
    }

    /**
     * Send a message on a person's profile, tapped once it shows and a second after the last tap, as a user taps: the page
     * drops a tap within half a second of the one before (CommonUtils2.isClickThrottled, on the device's clock, which only
     * moves here as the test moves it).
     */
    static void sendMessage(android.app.Activity profile) throws InterruptedException {
        await(profile.findViewById(R.id.btn_send_message)::isShown);
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));
        profile.findViewById(R.id.btn_send_message).performClick();
    }

    static String signIn(AccountManager manager, String name) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText(name);
        ((EditText) login.findViewById(R.id.et_password)).setText("pw-" + name);
        login.findViewById(R.id.btn_login).performClick();
        await(() -> name.equals(manager.getAccount().getUname()) && name.equals(nameOfImUser()));
        assertEquals(name, nameOfImUser());
        return manager.getAccount().getUid();
    }

    static String nameOfImUser() {
        String uid = EMClient.getInstance().getCurrentUser();
        return uid != null && uid.equals(AccountManager.getInstance().getAccount().getUid())
                ? AccountManager.getInstance().getAccount().getUname() : null;
    }

    static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The app's start as far as chat needs it: accounts whose sign-in signs in to the IM, the contacts database. */
    static AccountManager startApp(Application app) {
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new AppLoginFlow(app), null);
        // as the app's start (AppInitializer) registers it: a sign-in signs in to the IM too
        manager.addAccountListener((AppApplication) app, new AccountEventHandler(app));
        // the contacts database, as the app's start opens it (DbConfig.initDatabases)
        ChatDatabase.instance3 = null;
        ContactPersonDao.instance = null;
        PersonGroupDao.instance = null;
        PersonInGroupDao.instance = null;
        PersonGroupDataManager.resetState();
        DatabaseManager.DEFAULT_VERSION = 1;
        ChatDatabase.getInstance(app).init("elnoren_contact.db", new Class[]{ContactPersonInfoTable.class,
                PersonGroupTable.class, PersonInGroupTable.class});
        // the chat database (a group chat's details), as DbConfig.initDatabases opens it
        GroupDatabase.instance = null;
        GroupChatInfoDao.instance = null;
        GroupDatabase.getInstance(app).init(DbConfig.CHAT_DB_NAME, DbConfig.CHAT_DB_TABLES);
        ChatManager.instance = null;
        ChatManager.getInstance(app); // this app's, as its start makes it (rows may bind before a screen asks for it)
        return manager;
    }

    @Test
    public void aTextSentFromAProfileReachesTheOtherAccountUnread() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager manager = startApp(app);
        String ann = signIn(manager, "ann" + ThreadLocalRandom.current().nextInt(100000));
        String annName = manager.getAccount().getUname();
        signIn(manager, "ben" + ThreadLocalRandom.current().nextInt(100000));
        String benName = manager.getAccount().getUname();

        PersonalInfoActivity profile = Robolectric.buildActivity(PersonalInfoActivity.class,
                ProfileIntents.createIntentWithUid(app, ann, ann)).setup().get();
        sendMessage(profile); // the button shows for a person of the same unit
        Intent chat = shadowOf(profile).getNextStartedActivity();
        assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
        ChattingActivity chatting = Robolectric.buildActivity(ChattingActivity.class, chat).setup().get();
        await(() -> shows(chatting.getWindow().getDecorView(), annName));
        ((EditText) chatting.findViewById(R.id.et_message)).setText("Lunch at noon?");
        chatting.findViewById(R.id.chatting_send_btn).performClick();
        await(() -> shows(chatting.getWindow().getDecorView(), "Lunch at noon?"));

        signIn(manager, annName);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ConversationListFragment list = ConversationListFragment.newInstance(null);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        await(() -> !list.displayList.isEmpty() && benName.equals(list.displayList.get(0).getTitle()));
        ConversationInfo row = list.displayList.get(0);
        assertEquals(benName, row.getTitle());
        assertEquals(1, row.getUnReadCount());
        assertEquals("1", list.clearUnreadAction.getText().toString());

        list.openConversation(row);
        Intent opened = shadowOf(host).getNextStartedActivity();
        ChattingActivity read = Robolectric.buildActivity(ChattingActivity.class, opened).setup().get();
        await(() -> shows(read.getWindow().getDecorView(), "Lunch at noon?"));
        assertTrue(shows(read.getWindow().getDecorView(), benName));
        assertEquals(0, EMClient.getInstance().chatManager().getConversation(row.getId()).getUnreadMsgCount());
        assertNotNull(ContactPersonDao.getInstance(app).getPersonByUid(row.getId()));
    }
}
