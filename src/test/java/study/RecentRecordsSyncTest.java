/*
 * Two tests of recent-record syncing. The first signs in through the login page, builds an upload
 * item from the built-in schedule resource and posts it. It waits until the local resource log
 * table holds a row for that user, category and key, then opens the main tabs on Home and waits
 * for the record to be listed. The second builds logs for a group-category resource and the
 * schedule resource, runs the upload worker directly, and checks that only the schedule goes into
 * the upload. texts flattens shown text for those checks.
 */
package study;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.recent.RecentResourceManager;
import com.elnoren.mobile.recent.RecentResourceUploadItem;
import com.elnoren.mobile.resource.DefaultApps;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.account.LoginActivity;
import com.elnoren.mobile.study.account.StudyCertificationDelegate;
import com.elnoren.study.account.AccountManager;

import app.content.GsonHolder;
import app.resource.db.ResourceLogDao;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A record the device uploads (syncRecord) is kept by the server, read back (getRecord) into the recent table, and listed on Home. */
@RunWith(RobolectricTestRunner.class)
public class RecentRecordsSyncTest {

    @Test
    public void aRecordSyncedComesBackAndIsListedOnHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new StudyCertificationDelegate(app), null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText("recents");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        // Sign-in is asynchronous; the uid is read only once the manager no longer reports a
        // guest.
        idleUntil(() -> !manager.isGuest());
        String uid = manager.getAccount().getUid();

        Resource schedule = DefaultApps.createScheduleApp();
        RecentResourceUploadItem item = new RecentResourceUploadItem();
        item.setCataid(schedule.getCataid());
        item.setKey(schedule.getKey());
        item.setContent(schedule.getContent());
        item.setUid(uid);
        ResourceLogDao dao = ResourceLogDao.getInstance(app);
        // The row is absent before posting, so finding it later shows it arrived through the sync
        // and read-back rather than from earlier state.
        assertNull(dao.findByKey(uid, schedule.getCataid(), schedule.getKey()));
        // postRecord takes a JSON array, here holding one item, written with the app's shared
        // Gson.
        RecentResourceManager.getInstance().postRecord(app, GsonHolder.gson().toJson(Collections.singletonList(item)));
        idleUntil(() -> dao.findByKey(uid, schedule.getCataid(), schedule.getKey()) != null);
        assertNotNull(dao.findByKey(uid, schedule.getCataid(), schedule.getKey()));

        Intent intent = new Intent(app, MainTabActivity.class).putExtra("tag", "tabHome");
        ActivityController<MainTabActivity> tabs = Robolectric.buildActivity(MainTabActivity.class, intent).setup();
        View root = tabs.get().getWindow().getDecorView();
        // Home fills its list asynchronously; waiting for the record's text means the list has
        // loaded before the check.
        idleUntil(() -> texts(root).contains("|待办|"));
        // All the shown text is the failure message, so a failed check prints what Home actually
        // listed.
        assertTrue(texts(root), texts(root).contains("|Recent|") && texts(root).contains("|待办|"));
        // Tearing down the controller lets the activity pass through its pause, stop and destroy
        // steps.
        tabs.pause().stop().destroy(); // the splash of a later test asks whether main tabs are open
    }

    @Test
    public void aGroupRecordWhoseContentIsNoGroupLeavesTheOthersToUpload() {
        Application app = RuntimeEnvironment.getApplication();
        Resource group = new Resource();
        group.setCataid("100000013");
        group.setKey("g1");
        group.setContent("Study group");
        Resource schedule = DefaultApps.createScheduleApp();
        ArrayList<ResourceLog> logs = new ArrayList<>();
        for (Resource resource : new Resource[]{group, schedule}) {
            ResourceLog log = new ResourceLog();
            log.setResourceJson(GsonHolder.gson().toJson(resource));
            log.setUserId("u1");
            logs.add(log);
        }
        RecentResourceManager manager = RecentResourceManager.getInstance();
        // Both classes are inner classes, hence manager.new and task.new; doInBackground is called
        // directly, so the work runs on the test thread with no executor.
        RecentResourceManager.RecentUploadTask task = manager.new RecentUploadTask(manager, app);
        String upload = task.new UploadWorker(task, logs, new ArrayList<>()).doInBackground();
        // The upload text is the failure message, so a failed check shows what the worker
        // produced.
        assertTrue(upload, upload.contains(schedule.getKey()) && !upload.contains("g1"));
    }

    /**
     * Wraps each TextView's text in bars and concatenates them depth-first, so a search for
     * "|Recent|" matches one whole text, not part of a longer one.
     */
    private static String texts(View view) {
        if (view instanceof TextView) return "|" + ((TextView) view).getText() + "|";
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /**
     * Waits through FollowTest.await until the condition holds.
     */
    private static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        FollowTest.await(condition);
    }
}
