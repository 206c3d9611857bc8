/*
 * A Robolectric test signs in a fresh account, opens the upload-log screen and checks the server
 * through the backend's problemLogs query. An upload with no content must store nothing and show
 * the failure tip. One with content must store exactly one report, holding that text and the day
 * shown on the screen.
 */
package mobilecore;

import static mobilecore.SettingsJobsTest.await;
import static mobilecore.SettingsJobsTest.backend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.account.LoginActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.AppLoginFlow;
import com.elnoren.study.account.EmptyAccountListener;
import com.elnoren.study.settings.log.LogUploadActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Upload log (General settings): an empty report is refused; one saying what went wrong reaches the server with its day. */
@RunWith(RobolectricTestRunner.class)
public class UploadLogJobTest {

    @Test
    public void aReportWithWhatWentWrongIsReceivedAndAnEmptyOneIsNot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        // The singleton is cleared so the manager and its account belong to this test's
        // application.
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new AppLoginFlow(app), null);
        LoginActivity owner = Robolectric.buildActivity(LoginActivity.class).setup().get();
        manager.loginWithAccount(owner, "log" + System.nanoTime(), null, "secret1", new EmptyAccountListener());
        await(() -> !manager.isGuest());
        // The uid keys the backend query for this account's reports; the unique login name keeps
        // other runs' reports out of it.
        String uid = manager.getAccount().getUid();

        LogUploadActivity screen = Robolectric.buildActivity(LogUploadActivity.class).setup().get();
        TextView tip = screen.findViewById(R.id.tv_upload_tip);
        screen.findViewById(R.id.btn_upload).performClick();
        // A refused upload changes nothing the test could wait on, so it sleeps to give any
        // request time to reach the server before checking that none was stored.
        Thread.sleep(1500);
        await(() -> true);
        assertEquals("[]", backend("problemLogs?uid=" + uid));
        assertEquals("上传日志失败", tip.getText().toString()); // the refused upload is told as failed

        ((EditText) screen.findViewById(R.id.etContent)).setText("The notes tab froze");
        screen.findViewById(R.id.btn_upload).performClick();
        // The success tip appears only after the upload finishes, so the test waits for it before
        // reading the server's reports.
        await(() -> "上传日志完成".contentEquals(tip.getText()));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_finish).getVisibility());
        JsonArray reports = JsonParser.parseString(backend("problemLogs?uid=" + uid)).getAsJsonArray();
        assertEquals(1, reports.size());
        assertEquals("The notes tab froze", reports.get(0).getAsJsonObject().get("content").getAsString());
        // The day sent with the report must match the date shown on the screen's time picker.
        assertEquals(((TextView) screen.findViewById(R.id.tvChooseTime)).getText().toString(),
                reports.get(0).getAsJsonObject().get("dateStr").getAsString());
    }
}
