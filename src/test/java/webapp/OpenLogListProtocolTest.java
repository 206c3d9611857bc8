/*
 * Signs in an account directly on the manager, opens the web viewer and posts the open-log-list
 * call through its bridge. It then checks the recorded start of the shared log list screen. That
 * intent must already carry a CommonLogList parcel whose first group is the All group, so the list
 * was read before the screen was started.
 */
package webapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.note.CommonLogList;
import com.elnoren.mobile.note.ui.ShareCommonLogListActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A page opens the work-log list as pages do, androidjsbridge.postNotification("CLIENT_OPEN_LOG_LIST", "{}"): the list
 * opens with the log list it reads as it opens (its server's addresses and its groups, All first), not bare.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenLogListProtocolTest {

    @Test
    public void thePageOpensTheWorkLogListWithItsGroups() {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.createInstance(app, null);
        Account account = new Account();
        account.setUid("54000001");
        account.setPuid("54000001");
        account.setName("webapp-lia");
        AccountManager.getInstance().account = account;
        Intent intent = new Intent(app, WebAppViewerActivity.class)
                .putExtra("url", "https://apps.example/worklog").putExtra("title", "Apps");
        WebAppViewerActivity viewer = Robolectric.buildActivity(WebAppViewerActivity.class, intent).setup().get();
        WebAppViewerFragment.JsBridge bridge = (WebAppViewerFragment.JsBridge)
                shadowOf(viewer.fragment.webView).getJavascriptInterface(WebAppViewerFragment.JS_BRIDGE_NAME);

        bridge.postNotification("CLIENT_OPEN_LOG_LIST", "{}");
        // The start is read right after the call with no looper idling, so the handler starts the
        // screen within postNotification.
        Intent list = shadowOf(viewer).getNextStartedActivity();
        assertEquals(ShareCommonLogListActivity.class.getName(), list.getComponent().getClassName());
        CommonLogList logList = list.getParcelableExtra("commonLogList");
        // Only the first group's name is checked; the addresses and the other groups are not.
        assertEquals("全部", logList.getGroupList().get(0).getName());
    }
}
