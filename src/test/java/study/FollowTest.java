/*
 * Holds helpers the other tests reuse, plus tests of following and of per-account special care.
 * await spins the main looper until a condition holds, and signIn drives LoginActivity. following
 * queries the follow list over HTTP with HttpUtil2, and withText searches a view tree for a
 * TextView with the given text. The follow test follows one account from another through
 * ValidateFriendActivity and checks the server's list. It then unfollows through a confirm dialog
 * and checks that the list is empty. Static singletons are cleared at the start of each test,
 * since static fields keep their values between tests run in one process.
 */
package study;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.contacts.ContactPersonInfoTable;
import app.contacts.PersonGroupDao;
import app.contacts.PersonInGroupDao;
import app.contacts.PersonGroupTable;
import app.contacts.PersonInGroupTable;
import app.database.ChatDatabase;
import app.database.DatabaseManager;

import com.elnoren.dao.care.SpecialCareDatabase;
import com.elnoren.dao.care.SpecialCareInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.account.LoginActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.AppLoginFlow;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.gartetor.util.HttpUtil2;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Following and unfollowing a person on the follow screen (ValidateFriendActivity) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FollowTest {

    /** Idles the main looper until done, up to a minute of the host's time (CI's machines are shared); the app's clock stays. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each idle, and the 20 ms sleep gives worker threads real
        // time to post back. When the minute runs out the loop just ends without failing, so
        // callers assert afterwards.
        for (long end = System.nanoTime() + 60_000_000_000L; !done.getAsBoolean() && System.nanoTime() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One last idle runs work posted just as the condition became true, such as UI updates
        // that follow it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in on the sign-in screen (a first sign-in makes the account) and returns its uid. */
    static String signIn(AccountManager manager, String name) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText(name);
        ((EditText) login.findViewById(R.id.et_password)).setText("pw-" + name);
        login.findViewById(R.id.btn_login).performClick();
        // Waits until the current account has this name; if sign-in never completes, the uid
        // returned belongs to whichever account was current before.
        await(() -> name.equals(manager.getAccount().getUname()));
        return manager.getAccount().getUid();
    }

    /**
     * Asks for page 1, up to 20 entries, of the accounts the puid follows, and returns the
     * response's data object holding allCount and list. A body that is not a JSON object throws
     * out of the test.
     */
    static JsonObject following(String puid) {
        Map<String, String> params = new HashMap<>();
        params.put("puid", puid);
        params.put("page", "1");
        params.put("pageSize", "20");
        return JsonParser.parseString(HttpUtil2.post("https://contactsyd.example/apis/friend/getAttentionList", params))
                .getAsJsonObject().getAsJsonObject("data");
    }

    /**
     * Pre-order and depth-first, so the first match in layout order wins and null means none was
     * found. contentEquals compares characters, so a styled text still matches.
     */
    static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void followThenUnfollowAPerson() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new AppLoginFlow(app), null);
        // the contacts database, as DbConfig.initDatabases opens it at the app's start (a fresh one: the
        // managers are process-wide and earlier tests may have opened another)
        ChatDatabase.instance3 = null;
        PersonGroupDao.instance = null;
        PersonInGroupDao.instance = null;
        PersonGroupDataManager.resetState();
        // Set before init so the contact database is opened with version 1.
        DatabaseManager.DEFAULT_VERSION = 1;
        ChatDatabase.getInstance(app).init("elnoren_contact.db", new Class[]{ContactPersonInfoTable.class,
                PersonGroupTable.class, PersonInGroupTable.class});
        String carl = signIn(manager, "carl");
        signIn(manager, "dora");
        // The second, now current account; its follow list is read below.
        String me = manager.getAccount().getPuid();

        Intent follow = new Intent(app, ValidateFriendActivity.class).putExtra("friendid", carl);
        ValidateFriendActivity screen = Robolectric.buildActivity(ValidateFriendActivity.class, follow).setup().get();
        // Waiting for the screen to finish lets the follow request complete before the server is
        // queried.
        await(screen::isFinishing);
        JsonObject list = following(me);
        assertEquals(1, list.get("allCount").getAsInt());
        assertEquals("carl", list.getAsJsonArray("list").get(0).getAsJsonObject().get("name").getAsString());

        // removeFriend makes the same screen unfollow, and it asks for confirmation in a dialog
        // first.
        Intent unfollow = new Intent(app, ValidateFriendActivity.class).putExtra("friendid", carl).putExtra("removeFriend", true);
        ValidateFriendActivity second = Robolectric.buildActivity(ValidateFriendActivity.class, unfollow).setup().get();
        // Finds the latest dialog's confirm button by its label; clicking it lets the unfollow
        // proceed and the screen finish.
        View ok = withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.pcenter_contents_sure));
        assertNotNull(ok);
        ok.performClick();
        await(second::isFinishing);
        assertEquals(0, following(me).get("allCount").getAsInt());
    }

    /** A person marked for special care (the profile's care switch) stays in the list of the account that marked her. */
    @Test
    public void aSpecialCareStaysWithTheAccountThatSetIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new AppLoginFlow(app), null);
        // Cleared before sign-in so the care database is obtained after the owning account is
        // current.
        SpecialCareDatabase.instance = null;
        signIn(manager, "erin");
        SpecialCareInfo care = new SpecialCareInfo();
        care.setFtuid("54009999");
        // The row keeps a fixed ftuid and, as tuid, the current account's uid.
        care.setTuid(manager.getAccount().getUid());
        SpecialCareDatabase.getInstance(app).getCareDao().insert(care);
        assertEquals(1, SpecialCareDatabase.getInstance(app).getCareDao().getAll().size());

        signIn(manager, "finn");
        // After the switch, getAll returns nothing, so the row is not visible to the account that
        // did not set it.
        assertTrue(SpecialCareDatabase.getInstance(app).getCareDao().getAll().isEmpty());
    }
}
