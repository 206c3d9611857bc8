/*
 * Each test opens a web viewer for a signed-in account and posts one or more calls through the
 * bridge the viewer registers. It then reads the last script the WebView evaluated as the page's
 * answer. Calls that start screens are checked through the intents Robolectric records. Their
 * results are fed back with receiveResult, so the handler that started them can answer. The setup
 * builds a new viewer before every test, so answers from one test do not show in another.
 */
package webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.mine.MyInfoActivity;
import com.elnoren.study.mine.PersonalInfoActivity;

import java.nio.file.Files;

import camera.CameraFileHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import study.FollowTest;

/**
 * A page in the web viewer calls the app as pages do, androidjsbridge.postNotification(name, json): the call reaches the
 * handler ProtocolTable_Impl names, and the handler's answer goes back to the page as jsBridge.trigger(name, json).
 */
@RunWith(RobolectricTestRunner.class)
public class JsProtocolTest {

    private WebAppViewerActivity viewer;

    @Before
    public void signInAndOpenAPage() {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.createInstance(app, null);
        Account account = new Account();
        account.setUid("54000001");
        account.setPuid("54000001");
        account.setName("Ann Lee");
        AccountManager.getInstance().account = account;
        Intent intent = new Intent(app, WebAppViewerActivity.class)
                .putExtra("url", "https://apps.example/page").putExtra("title", "Apps");
        viewer = Robolectric.buildActivity(WebAppViewerActivity.class, intent).setup().get();
    }

    /**
     * Looks the bridge up from the shadow WebView on every call, under the name the fragment
     * registers.
     */
    private void call(String name, String json) {
        WebAppViewerFragment.JsBridge bridge = (WebAppViewerFragment.JsBridge)
                shadowOf(viewer.fragment.webView).getJavascriptInterface(WebAppViewerFragment.JS_BRIDGE_NAME);
        bridge.postNotification(name, json);
    }

    /**
     * Null until the viewer has evaluated any script.
     */
    private String answer() {
        return shadowOf(viewer.fragment.webView).getLastEvaluatedJavascript();
    }

    @Test
    public void theUsersInfoGoesBackToThePageAndANameNoHandlerTakesGetsNoAnswer() {
        // An unknown name leads to no evaluated script at all, not to an error answer.
        call("CLIENT_NO_SUCH_CALL", "{}");
        assertNull(answer());

        call("CLIENT_GET_USERINFO", "{}");
        assertTrue(answer(), answer().startsWith("jsBridge.trigger('CLIENT_GET_USERINFO', {"));
        assertTrue(answer(), answer().contains("\"name\":\"Ann Lee\""));
    }

    @Test
    public void aUsersProfileOpensAsANativeScreen() {
        ShadowActivity screen = shadowOf(viewer);
        call("CLIENT_OPEN_USERINFO", "{\"UserID\":\"54000002\"}");
        Intent other = screen.getNextStartedActivity();
        assertEquals(PersonalInfoActivity.class.getName(), other.getComponent().getClassName());
        assertEquals("54000002", other.getStringExtra("uid"));

        // The signed-in account's own uid opens the user's own info screen instead of another
        // user's profile.
        call("CLIENT_OPEN_USERINFO", "{\"UserID\":\"54000001\"}");
        assertEquals(MyInfoActivity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aScreenAHandlerStartsAnswersThatHandler() {
        call("CLIENT_BARCODE_SCANNER", "{}");
        Intent scanner = shadowOf(viewer).getNextStartedActivityForResult().intent;
        // A cancelled scan still answers the page, with a cancel flag.
        shadowOf(viewer).receiveResult(scanner, Activity.RESULT_CANCELED, null);
        assertTrue(answer(), answer().startsWith("jsBridge.trigger('CLIENT_BARCODE_SCANNER', {\"cancelFlag\""));
    }

    @Test
    public void aPhotoThatCantBeRecognisedTellsThePageItFailed() throws Exception {
        call("CLIENT_PHOTO_OCR", "{\"receiveOcrContent\":true}");
        Intent camera = shadowOf(viewer).getNextStartedActivityForResult().intent;
        // the camera's photo is over the 5 MB the recognition takes
        Files.write(CameraFileHelper.getOutputFile(viewer).toPath(), new byte[6 * 1024 * 1024]);
        shadowOf(viewer).receiveResult(camera, Activity.RESULT_OK, new Intent());
        // The answer comes later, so the test waits until any script has been evaluated.
        FollowTest.await(() -> answer() != null);
        assertEquals("jsBridge.trigger('CLIENT_PHOTO_OCR', {\"result\":0,\"msg\":\"图片大小不能超过5M\"})", answer());
    }

    @Test
    public void exitClosesTheViewerAndTellsTheOpenerToGoBack() {
        call("CLIENT_EXIT_WEBAPP", "{}");
        assertTrue(viewer.isFinishing());
        assertTrue(shadowOf(viewer).getResultIntent().getBooleanExtra("goBack", false));
        assertFalse(viewer.fragment.dispatchProtocol("CLIENT_GET_USERINFO", "{}")); // a closing viewer takes no more calls
    }

    @Test
    public void whetherWeChatCanPayIsAnsweredNoAsWeChatIsNotInstalled() {
        // No WeChat app is installed under Robolectric, so the answer is 0.
        call("CLIENT_CAN_PAY", "{}");
        assertEquals("jsBridge.trigger('CLIENT_CAN_PAY', {\"wechat\":0})", answer());
    }

    @Test
    public void aSettingSavedAsPlainTextIsReadBackAsText() {
        // optionTag 1 saves the value under the key, and optionTag 0 reads it back. The plain
        // string comes back as a quoted JSON string, not as an object.
        call("CLIENT_SETTING_CONFIG", "{\"optionTag\":1,\"settingKey\":\"setting_theme\",\"data\":\"dark\"}");
        call("CLIENT_SETTING_CONFIG", "{\"optionTag\":0,\"settingKey\":\"setting_theme\"}");
        assertEquals("jsBridge.trigger('CLIENT_SETTING_CONFIG', \"dark\")", answer());
    }

    @Test
    public void thePageIsToldOfTheNetworkGoingOffAndOnAgain() {
        call("CLIENT_NETWORK_STATUS", "{}");
        // The finally block turns the network back on even if the offline assertion fails, so the
        // network is not left off.
        try {
            host.Start.network(false);
            // Idling lets the network change reach the handler and be passed on to the page.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals("jsBridge.trigger('CLIENT_NETWORK_STATUS', 0)", answer());
        } finally {
            host.Start.network(true);
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("jsBridge.trigger('CLIENT_NETWORK_STATUS', 1)", answer());
    }
}
