/*
 * Puts two default apps into common use as the Home add button does: each app is recorded as
 * recent, raised to the top on the device, and sent to the server. Each test then opens the record
 * manager over them. One test swaps the two rows and leaves, then checks the device order and
 * later the server order. The other selects the first row and moves it out, then checks that only
 * the other row stays in the device's top list. Each test logs in through the real login page, so
 * the account and its records live on the server.
 */
package study;

import static org.junit.Assert.*;

import android.app.Application;
import android.widget.EditText;

import androidx.lifecycle.LiveData;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.recent.RecentManager;
import com.elnoren.mobile.resource.DefaultApps;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.study.account.LoginActivity;
import com.elnoren.mobile.study.account.StudyCertificationDelegate;
import com.elnoren.mobile.study.home.record.MainRecordManagerActivity;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.record.persistence.RecentRecordRepository;
import com.elnoren.mobile.study.record.persistence.RecordRepository;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.HttpUtil2;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import app.resource.db.ResourceLogDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Two recents added to common use (Home's add button) are listed by the record manager (Edit common use); a drag
 * that swaps them and back saves the new order on the device and on the server, which keeps the user's records.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonUseRecordsTest {

    @Test
    public void aDraggedOrderIsSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The lifecycle manager must exist before the login and record pages are built.
        AppLifecycleManager.initInstance(app);
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new StudyCertificationDelegate(app), null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText("orders");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        // The login finishes asynchronously; uid is only valid once the manager no longer reports
        // a guest.
        FollowTest.await(() -> !manager.isGuest());
        String uid = manager.getAccount().getUid();
        ResourceLogDao dao = ResourceLogDao.getInstance(app);

        // Two apps give the manager two rows, the least needed to swap an order.
        for (Resource app1 : new Resource[]{DefaultApps.createScheduleApp(), DefaultApps.createGroupListApp()}) {
            RecentManager.getInstance().recordResourceAsync(app, app1);
            // recordResourceAsync writes the row in the background, so the lookup below would find
            // nothing until the row exists.
            FollowTest.await(() -> dao.findByKey(uid, app1.getCataid(), app1.getKey()) != null);
            // what Home's add button does (MainPageRecordFragment.saveTopRecord): on the device, and on the server
            ResourceLog log = dao.findByKey(uid, app1.getCataid(), app1.getKey());
            LiveData<Integer> added = RecentRecordRepository.getInstance().addToTopAsync(app, log);
            // The observers write into one-element arrays because a lambda can only capture
            // effectively final locals.
            Integer[] state = new Integer[1];
            added.observeForever(s -> state[0] = s);
            Object[] sent = new Object[1];
            // Loading emissions reset the slot to null, so the wait ends only on a finished result
            // from the server.
            RecordRepository.getInstance().updateResource(log).observeForever(r -> sent[0] = r.isLoading() ? null : r);
            FollowTest.await(() -> state[0] != null && sent[0] != null);
            // A positive count means the device row was really raised to the top.
            assertTrue(state[0] > 0);
        }
        // The order before the drag, read with the same query as the check after, so the two lists
        // compare directly.
        List<String> before = keys(dao.queryPositiveTop(uid, -1));
        assertEquals(2, before.size());

        ActivityController<MainRecordManagerActivity> controller = Robolectric.buildActivity(MainRecordManagerActivity.class).setup();
        MainRecordManagerActivity editor = controller.get();
        // The view model loads the rows asynchronously; the drag below needs both rows present.
        FollowTest.await(() -> editor.viewModel.getAllLogs().size() == 2);
        assertNotNull(FollowTest.withText(editor.getWindow().getDecorView(), "待办"));
        // a drag of the first row onto the second, as the list's ItemTouchHelper reports it
        assertTrue(editor.recordAdapter.isWithin(0, 1));
        // Leaving the editor is what saves the order; the move alone does not touch the device or
        // the server.
        editor.onBackPressed();
        FollowTest.await(editor::isFinishing);
        List<String> after = keys(dao.queryPositiveTop(uid, -1));
        // With two rows, a swap of positions 0 and 1 reverses the list: [a, b] becomes [b, a].
        assertEquals(List.of(before.get(1), before.get(0)), after);

        // The server gets the new order after the device does, so the test waits until the server
        // lists the same keys.
        FollowTest.await(() -> serverOrder().equals(after));
        assertEquals(after, serverOrder());
    }

    @Test
    public void aRecordMovedOutLeavesCommonUse() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new StudyCertificationDelegate(app), null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText("moveout");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        FollowTest.await(() -> !manager.isGuest());
        String uid = manager.getAccount().getUid();
        ResourceLogDao dao = ResourceLogDao.getInstance(app);

        for (Resource app1 : new Resource[]{DefaultApps.createScheduleApp(), DefaultApps.createGroupListApp()}) {
            RecentManager.getInstance().recordResourceAsync(app, app1);
            FollowTest.await(() -> dao.findByKey(uid, app1.getCataid(), app1.getKey()) != null);
            ResourceLog log = dao.findByKey(uid, app1.getCataid(), app1.getKey());
            LiveData<Integer> added = RecentRecordRepository.getInstance().addToTopAsync(app, log);
            Integer[] state = new Integer[1];
            added.observeForever(s -> state[0] = s);
            Object[] sent = new Object[1];
            RecordRepository.getInstance().updateResource(log).observeForever(r -> sent[0] = r.isLoading() ? null : r);
            FollowTest.await(() -> state[0] != null && sent[0] != null);
        }
        assertEquals(2, dao.queryPositiveTop(uid, -1).size());

        MainRecordManagerActivity editor = Robolectric.buildActivity(MainRecordManagerActivity.class).setup().get();
        FollowTest.await(() -> editor.viewModel.getAllLogs().size() == 2);
        // The first row is the one taken out, and its key is the one checked as gone afterwards.
        ResourceLog first = editor.viewModel.getAllLogs().get(0);
        // its tick box ticked, then Move out and the dialog's Move out
        editor.viewModel.selectLog(first, true);
        assertTrue(editor.viewModel.hasSelected());
        // Runs the move-out step directly, standing in for the taps on the button and the dialog.
        editor.observeMoveOut();
        // The view model's list drops to one row once the move-out is done.
        FollowTest.await(() -> editor.viewModel.getAllLogs().size() == 1);
        List<String> left = keys(dao.queryPositiveTop(uid, -1));
        assertEquals(1, left.size());
        // The remaining row is the other app; the moved-out key is no longer in the top list.
        assertFalse(left.contains(first.getKey()));
    }

    /**
     * Keeps the order of the logs, so list equality also checks the order; an empty input gives an
     * empty list.
     */
    private static List<String> keys(List<ResourceLog> logs) {
        List<String> keys = new ArrayList<>();
        for (ResourceLog log : logs) keys.add(log.getKey());
        return keys;
    }

    /** The user's records as the recent-records server keeps them, in its order. */
    private static List<String> serverOrder() {
        // Posts pageSize "0" to the recent-records service and keeps each entry's key in the order
        // the server returns them.
        HashMap<String, String> params = new HashMap<>();
        params.put("pageSize", "0");
        JsonArray list = JsonParser.parseString(HttpUtil2.post("https://apps.learning-portal.example/apis/recent/getRecord.jspx", params))
                .getAsJsonObject().getAsJsonArray("list");
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) keys.add(list.get(i).getAsJsonObject().get("key").getAsString());
        return keys;
    }
}
