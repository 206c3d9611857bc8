/*
 * Provides the sign-in and wait helpers that the other notice tests import, and holds two tests
 * that send a notice through NoticeRepository and check it on the receiving side. Each test resets
 * AccountManager and signs in the receiver first to learn its puid. It then signs in the sender to
 * post the form, and signs in the receiver again before reading the list or the synced cursor.
 */
package notifyoffice;

import static org.junit.Assert.*;

import android.app.Application;
import android.widget.EditText;
import android.widget.ListView;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.NoticeSyncManager;
import com.elnoren.mobile.notify.persistence.NoticeRepository;
import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.elnoren.mobile.study.account.LoginActivity;
import com.elnoren.mobile.study.account.StudyCertificationDelegate;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.elnoren.study.account.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import study.FollowTest;

/** A notice one user sends to another is listed in the receiver's notice list (NoticeListActivity, myNotices_v2). */
@RunWith(RobolectricTestRunner.class)
public class NoticeListJobTest {

    /**
     * Hands the condition to FollowTest.await. Where the outcome matters, callers assert the same
     * condition afterwards, so a wait that ends without it still fails the test.
     */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        FollowTest.await(done);
    }

    /**
     * Types the name and a fixed password into LoginActivity and taps login, then waits until the
     * manager's current account has that name. Returns that account's puid, which the tests use as
     * topuids in notice forms. Each call replaces the account that was signed in.
     */
    static String signIn(AccountManager manager, String name) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText(name);
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        idleUntil(() -> name.equals(manager.getAccount().getUname()));
        return manager.getAccount().getPuid();
    }

    @Test
    public void aNoticeSentToMeIsInMyList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new StudyCertificationDelegate(app), null);
        // The receiver signs in here only to learn its puid for topuids; the sender signs in next.
        String nora = signIn(manager, "notify-lina");
        signIn(manager, "notify-lars");
        Map<String, String> form = new HashMap<>();
        form.put("title", "Exam moved");
        form.put("content", "The exam is on Friday now.");
        form.put("topuids", nora);
        boolean[] sent = new boolean[1];
        // observeForever needs no lifecycle owner. The flag is or-ed, so a later null or failed
        // emission cannot clear an earlier success.
        NoticeRepository.getInstance().addNotice(form).observeForever(r -> sent[0] |= r != null && r.isSuccess());
        idleUntil(() -> sent[0]);
        assertTrue(sent[0]);

        signIn(manager, "notify-lina");
        NoticeListActivity activity = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listView);
        idleUntil(() -> list.getAdapter().getCount() > 1); // the notice and the "Load more" footer
        // Only one notice was sent to this account, so row 0 must be that notice.
        NoticeInfo notice = (NoticeInfo) list.getAdapter().getItem(0);
        assertEquals("Exam moved", notice.getTitle());
        assertEquals("notify-lars", notice.getCreaterName());
        // The receiver's row is expected to carry send tag 0.
        assertEquals(0, notice.getSendTag());
    }

    @Test
    public void theFirstSyncKeepsItsCursor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new StudyCertificationDelegate(app), null);
        String hana = signIn(manager, "notify-hana");
        signIn(manager, "notify-ivo");
        Map<String, String> form = new HashMap<>();
        form.put("title", "Room changed");
        form.put("content", "We meet in room 12.");
        form.put("topuids", hana);
        boolean[] sent = new boolean[1];
        NoticeRepository.getInstance().addNotice(form).observeForever(r -> sent[0] |= r != null && r.isSuccess());
        idleUntil(() -> sent[0]);
        assertTrue(sent[0]);

        signIn(manager, "notify-hana");
        // The sync runs as the receiver, who is signed in again just above.
        NoticeSyncManager.getInstance(app).startSyncWithType("1");
        // The key is the prefix joined with the receiver's puid, so each account has its own
        // cursor.
        String cursor = NoticeSyncManager.LAST_UPDATE_TIME_PREFIX + hana;
        // 0 is the value read when the key is absent, so any positive value shows that the sync
        // stored a time.
        idleUntil(() -> SharedPrefsUtils.getLong2(app, cursor, 0L) > 0);
        assertTrue(SharedPrefsUtils.getLong2(app, cursor, 0L) > 0);
    }
}
