/*
 * Runs the to-do feature against a signed-in account. The first two tests log in through
 * LoginActivity, wait until the account manager is no longer a guest, and add a to-do through the
 * list fragment's input dialog. The first then deletes the local row, resets the pull flag and
 * pulls from the server to find the to-do again by server id; the second marks it done and checks
 * the delete prompt. The third sets an account by hand and opens the details of a schedule that is
 * not stored.
 */
package libs;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.mobileoa.schedule.ScheduleDao;
import com.elnoren.mobile.mobileoa.schedule.ScheduleDetailActivity;
import com.elnoren.mobile.mobileoa.schedule.ScheduleFragment;
import com.elnoren.mobile.mobileoa.schedule.ScheduleInfo;
import com.elnoren.mobile.mobileoa.schedule.ScheduleListActivity;
import com.elnoren.mobile.mobileoa.schedule.ScheduleSyncHelper;
import com.elnoren.mobile.mobileoa.schedule.SyncListener;
import com.elnoren.mobile.study.account.LoginActivity;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.elnoren.mobile.study.account.StudyCertificationDelegate;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import study.FollowTest;

/** Me, Schedule: a to-do added shows in the list and is kept by the server, so a pull brings it back to a device without it. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleJobTest {

    @Test
    public void aToDoAddedIsListedAndComesBackOnPull() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        // The singleton is cleared first so that createInstanceWith builds a new manager with the
        // certification delegate, instead of keeping one from an earlier test.
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new StudyCertificationDelegate(app), null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText("planner");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        idleUntil(() -> !manager.isGuest());
        assertFalse(manager.isGuest());

        ScheduleListActivity activity = Robolectric.buildActivity(ScheduleListActivity.class).setup().get();
        ScheduleFragment fragment = activity.fragment;
        // The fragment's right button opens the input dialog, and its OK button adds the to-do.
        // The wait afterwards covers the time the save takes to show in the list.
        fragment.rightButton.performClick();
        fragment.inputDialog.titleEdit.setText("Read chapter 3");
        fragment.inputDialog.findViewById(R.id.bt_schedule_ok).performClick();
        idleUntil(() -> fragment.scheduleList.size() == 1);
        assertEquals("Read chapter 3", fragment.scheduleList.get(0).getTitle());
        // A positive height shows that the recycler view was laid out, not only filled.
        assertTrue(fragment.recyclerView.getHeight() > 0);

        // another device: no local copy, nothing pulled yet
        String uid = manager.getAccount().getUid();
        // cid is the local id and sid the server's, so the wait lasts until the server has
        // answered the add.
        int cid = fragment.scheduleList.get(0).getCid();
        idleUntil(() -> ScheduleDao.getInstance(app).getScheduleById(cid).getSid() != 0); // the server's id for it
        ScheduleInfo added = ScheduleDao.getInstance(app).getScheduleById(cid);
        assertTrue(added.getSid() != 0);
        // Deleting the row by cid and writing "0" under the pull-flag key built from the uid
        // change only this account's local state before the pull.
        ScheduleDao.getInstance(app).deleteSchedule(added.getCid());
        SharedPrefsUtils.putString2(app, uid + "-SchedulePullFlag", "0");
        // A one-element array lets the anonymous listener set a flag that the waiting lambda can
        // read, since locals captured by both must be effectively final.
        boolean[] done = new boolean[1];
        ScheduleSyncHelper.pullData(app, uid, new SyncListener() {
            @Override
            public void onFail() {
            }

            @Override
            public void onSuccess() {
                done[0] = true;
            }
        });
        idleUntil(() -> done[0]);
        assertTrue(done[0]);
        // The pulled copy is looked up by server id, because the deleted row's local id is gone.
        ScheduleInfo pulled = ScheduleDao.getInstance(app).getScheduleBySid(added.getSid());
        assertNotNull(pulled);
        assertEquals("Read chapter 3", pulled.getTitle());
    }

    @Test
    public void deleteOnADoneToDoAsksToDeleteIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new StudyCertificationDelegate(app), null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText("finisher");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        idleUntil(() -> !manager.isGuest());

        ScheduleListActivity activity = Robolectric.buildActivity(ScheduleListActivity.class).setup().get();
        ScheduleFragment fragment = activity.fragment;
        fragment.rightButton.performClick();
        fragment.inputDialog.titleEdit.setText("Return the books");
        fragment.inputDialog.findViewById(R.id.bt_schedule_ok).performClick();
        idleUntil(() -> fragment.scheduleList.size() == 1);
        // The done-state control of the only row is tapped. The wait needs the list to still hold
        // one item, marked with done state 1, and a visible Delete label.
        fragment.recyclerView.findViewById(R.id.schedule_done_state).performClick();
        idleUntil(() -> fragment.scheduleList.size() == 1 && fragment.scheduleList.get(0).getDonestate() == 1
                && find(fragment.recyclerView, "Delete") != null);

        // the done row's swipe menu: Cancel the reminder, Delete
        ((View) find(fragment.recyclerView, "Delete").getParent()).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete this schedule?"));
    }

    /**
     * Searches depth-first from v for the first TextView whose text equals the given string,
     * checking parents before children, and returns null when none matches. contentEquals compares
     * any CharSequence text, including a spannable.
     */
    static TextView find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    @Test
    public void detailsOfAScheduleDeletedMeanwhileCloseInsteadOfCrashing() {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.createInstance(app, null);
        Account account = new Account();
        account.setUid("6410001");
        account.setPuid("6410001");
        AccountManager.getInstance().account = account;

        // a reminder's alert opens the details of a schedule that was deleted after it went off
        Intent intent = new Intent(app, ScheduleDetailActivity.class).putExtra("scheduleID", 987654).putExtra("typeFrom", 0);
        // Only create() runs, so the check is that the screen finishes during onCreate when
        // schedule 987654 is not stored.
        ScheduleDetailActivity screen = Robolectric.buildActivity(ScheduleDetailActivity.class, intent).create().get();
        assertTrue(screen.isFinishing());
    }

    /**
     * Waits through FollowTest.await; callers assert afterwards where a timeout matters.
     */
    private static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        FollowTest.await(condition);
    }
}
