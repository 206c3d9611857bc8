/*
 * Both tests post the share notification through the viewer's bridge, check that it starts
 * ForwardActivity for result, and then hand a result back to the viewer fragment under
 * TransferInfoExecutor.REQUEST_FORWARD_QR. The first test delivers RESULT_OK directly. The second
 * builds the forward screen, takes its open-in-browser path and passes on the result code that
 * path left. In each case the viewer is expected to evaluate a jsBridge.trigger call that reports
 * result 1 to the page.
 */
package webapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.forward.ForwardActivity;
import com.elnoren.mobile.webapp.jsprotocal.resource.TransferInfoExecutor;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * A page shares itself as pages do, androidjsbridge.postNotification("CLIENT_TRANSFER_INFO", json) with the web page's
 * catalogue id: the app's forward screen opens on the page, and whether it was sent goes back to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareProtocolTest {

    @Test
    public void aSharedPageOpensTheForwardScreenAndItsOutcomeGoesBackToThePage() {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        // The account is put on the manager directly, with no login.
        AccountManager.createInstance(app, null);
        Account account = new Account();
        account.setUid("54000001");
        account.setPuid("54000001");
        account.setName("webapp-sam");
        AccountManager.getInstance().account = account;
        Intent intent = new Intent(app, WebAppViewerActivity.class)
                .putExtra("url", "https://apps.example/algebra").putExtra("title", "Apps");
        WebAppViewerActivity viewer = Robolectric.buildActivity(WebAppViewerActivity.class, intent).setup().get();
        WebAppViewerFragment.JsBridge bridge = (WebAppViewerFragment.JsBridge)
                shadowOf(viewer.fragment.webView).getJavascriptInterface(WebAppViewerFragment.JS_BRIDGE_NAME);

        // content is a nested object holding the shared resource's title and URL, and it is sent
        // within the same notification as cataid.
        bridge.postNotification("CLIENT_TRANSFER_INFO", "{\"cataid\":\"100000015\",\"content\":"
                + "{\"resTitle\":\"Algebra notes\",\"resUrl\":\"https://apps.example/algebra\"}}");
        // Only the recorded intent is inspected here; the forward screen itself is not run in this
        // test.
        ShadowActivity.IntentForResult forward = shadowOf(viewer).getNextStartedActivityForResult();
        assertEquals(ForwardActivity.class.getName(), forward.intent.getComponent().getClassName());

        // RESULT_OK under the forward request code is what the page sees as result 1, and the data
        // intent is empty.
        viewer.fragment.onActivityResult(TransferInfoExecutor.REQUEST_FORWARD_QR, Activity.RESULT_OK, new Intent());
        // The script is compared as an exact string, so any change to its spacing or quoting fails
        // this check.
        assertEquals("jsBridge.trigger('CLIENT_TRANSFER_INFO', {\"result\":1})",
                shadowOf(viewer.fragment.webView).getLastEvaluatedJavascript());
    }

    @Test
    public void aSharedPageOpenedInTheBrowserCountsAsSentForThePage() {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.createInstance(app, null);
        Account account = new Account();
        account.setUid("54000001");
        account.setPuid("54000001");
        account.setName("webapp-bea");
        AccountManager.getInstance().account = account;
        Intent intent = new Intent(app, WebAppViewerActivity.class)
                .putExtra("url", "https://apps.example/algebra").putExtra("title", "Apps");
        WebAppViewerActivity viewer = Robolectric.buildActivity(WebAppViewerActivity.class, intent).setup().get();
        WebAppViewerFragment.JsBridge bridge = (WebAppViewerFragment.JsBridge)
                shadowOf(viewer.fragment.webView).getJavascriptInterface(WebAppViewerFragment.JS_BRIDGE_NAME);
        bridge.postNotification("CLIENT_TRANSFER_INFO", "{\"cataid\":\"100000015\",\"content\":"
                + "{\"resTitle\":\"Algebra notes\",\"resUrl\":\"https://apps.example/algebra\"}}");
        ShadowActivity.IntentForResult forward = shadowOf(viewer).getNextStartedActivityForResult();

        // Building the forward screen from the recorded intent runs it with the same extras the
        // viewer sent.
        ForwardActivity sheet = Robolectric.buildActivity(ForwardActivity.class, forward.intent).setup().get();
        // The open-in-browser path sets RESULT_OK on the sheet, which the next assertion checks.
        sheet.onOpenInBrowser();
        assertEquals(Activity.RESULT_OK, shadowOf(sheet).getResultCode());
        // The sheet's own result code is forwarded rather than a fixed value, so the page's answer
        // follows from what the sheet reported.
        viewer.fragment.onActivityResult(TransferInfoExecutor.REQUEST_FORWARD_QR, shadowOf(sheet).getResultCode(), new Intent());
        assertEquals("jsBridge.trigger('CLIENT_TRANSFER_INFO', {\"result\":1})",
                shadowOf(viewer.fragment.webView).getLastEvaluatedJavascript());
    }
}
