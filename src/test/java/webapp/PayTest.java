/*
 * Two tests use the pay screen that the setup opens with a prebuilt order. One picks WeChat and
 * expects the not-installed toast; the other picks Alipay and expects the failure dialog once the
 * payment server leaves the order unpaid. The third test signs in, posts the red-packet call from
 * a web viewer and picks a person in the picker. It then fills in the red packet screen and
 * follows its started intent to the pay screen. open turns recorded intents into running screens,
 * and shows searches a view tree for an exact text, which is how the messages on screen are
 * checked.
 */
package webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.group.ui.AddGroupNewMember2Activity;
import com.elnoren.mobile.pay.ui.PayFragment;
import com.elnoren.mobile.study.account.LoginActivity;
import com.elnoren.mobile.study.account.StudyCertificationDelegate;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ui.ContactPersonFragment;

import java.util.ArrayList;

import app.jsbridge.RedPacketProtocol;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import study.FollowTest;

/**
 * The pay screen, handed a top-up order as the app hands orders to it (FragmentIntents), pays through WeChat and Alipay;
 * a red packet a page sends (CLIENT_SEND_REDPACKET) is made by the server and reaches the same screen, unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    private FragmentContainerActivity screen;

    @Before
    public void openThePayScreen() {
        // The extras are what the pay screen reads for an order: money 500, category 2, type 12,
        // and order info JSON holding params and a sign.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentContainerActivity.class)
                .putExtra("fragment", PayFragment.class.getName())
                .putExtra("money", 500).putExtra("category", 2).putExtra("type", "12")
                .putExtra("orderInfo", "{\"params\":\"top-up\",\"params_sign\":\"s\"}");
        screen = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
    }

    @Test
    public void payingByWeChatStopsWithTheAppsMessageThatWeChatIsNotInstalled() {
        screen.findViewById(R.id.vg_wx_pay).performClick();
        screen.findViewById(R.id.btnOk).performClick();
        // showedCustomToast matches the text in the toast's own layout by view id.
        assertTrue(ShadowToast.showedCustomToast("您还未安装微信", R.id.cx_widget_toast_text_view));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void anOrderThePaymentServerLeavesUnpaidShowsTheAppsFailureMessage() throws Exception {
        screen.findViewById(R.id.vg_ali_pay).performClick();
        screen.findViewById(R.id.btnOk).performClick();
        // The dialog appears only after the server answers, so the test waits for it.
        FollowTest.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shows(dialog.getWindow().getDecorView(), "充值失败！"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aRedPacketToAPersonFromAPageIsMadeByTheServerAndPaidOnThePayScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        // This test signs in for real; the pay screen built by the setup is left unused here.
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new StudyCertificationDelegate(app), null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText("webapp-payer");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        FollowTest.await(() -> !manager.isGuest());

        // the page's call offers A person / A group chat; a person picked comes back to the page's handler
        Intent page = new Intent(app, WebAppViewerActivity.class).putExtra("url", "https://apps.example/gifts");
        WebAppViewerActivity viewer = Robolectric.buildActivity(WebAppViewerActivity.class, page).setup().get();
        WebAppViewerFragment.JsBridge bridge = (WebAppViewerFragment.JsBridge)
                shadowOf(viewer.fragment.webView).getJavascriptInterface(WebAppViewerFragment.JS_BRIDGE_NAME);
        bridge.postNotification("CLIENT_SEND_REDPACKET", "{}");
        // The popup offering the two targets is the application's latest popup window.
        View offer = shadowOf(app).getLatestPopupWindow().getContentView();
        assertTrue(shows(offer, "A person") && shows(offer, "A group chat"));
        offer.findViewById(R.id.tv_person).performClick();
        // the person picker ticks people rather than opening their profiles
        Intent pickerIntent = shadowOf(viewer).getNextStartedActivityForResult().intent;
        AddGroupNewMember2Activity picker = Robolectric.buildActivity(AddGroupNewMember2Activity.class, pickerIntent).setup().get();
        // choiceMode on the contact list is true, which is the ticking mode the test expects.
        assertTrue(((ContactPersonFragment) picker.getSupportFragmentManager().getFragments().get(0)).choiceMode);
        ContactPersonInfo ann = new ContactPersonInfo();
        ann.setUid("54000077");
        ann.setName("webapp-ann");
        ArrayList<ContactPersonInfo> picked = new ArrayList<>();
        picked.add(ann);
        // The picked person goes straight to the viewer fragment with the protocol's request code,
        // as the picker's return would carry it.
        viewer.fragment.onActivityResult(RedPacketProtocol.REQUEST_PICK_PERSON, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("selectedItems", picked));

        // the red packet screen: 5 yuan to webapp-ann, sent to the server, opens the pay screen on its order
        Intent packetIntent = shadowOf(viewer).getNextStartedActivityForResult().intent;
        Activity packet = open(packetIntent);
        // The red packet screen, built from its recorded intent, must show the picked person's
        // name.
        assertTrue(shows(packet.getWindow().getDecorView(), "webapp-ann"));
        // more than the server's limit for a payment (200 yuan) is refused in the limit's words
        EditText money = packet.findViewById(R.id.rp_money_input);
        // Sets 500 again each round, for up to sixty seconds of wall time, until the limit's
        // message shows, since that message depends on the server's limit being known.
        for (long end = System.nanoTime() + 60_000_000_000L; !shows(packet.getWindow().getDecorView(), "单次支付总额不可超过200元") && System.nanoTime() < end; ) {
            money.setText("500");
            idle();
        }
        assertTrue(shows(packet.getWindow().getDecorView(), "单次支付总额不可超过200元"));
        money.setText("5");
        packet.findViewById(R.id.rp_ok_button).performClick();
        ShadowActivity.IntentForResult pay = null;
        // Polls until the red packet screen records a screen started for result, which happens
        // once the server has made the order.
        for (long end = System.nanoTime() + 60_000_000_000L; (pay = shadowOf(packet).getNextStartedActivityForResult()) == null && System.nanoTime() < end; ) idle();
        String order = new JSONObject(pay.intent.getStringExtra("orderInfo")).getString("params");
        // The 5 typed in comes out as 500 both in total_fee and in the money extra: 5 × 100 = 500.
        assertEquals(500, new JSONObject(order).getInt("total_fee"));
        assertEquals(500, pay.intent.getIntExtra("money", 0));

        Activity payScreen = open(pay.intent);
        // Waits until the pay button is visible before choosing WeChat.
        FollowTest.await(() -> payScreen.findViewById(R.id.btnOk).getVisibility() == View.VISIBLE);
        payScreen.findViewById(R.id.vg_wx_pay).performClick();
        payScreen.findViewById(R.id.btnOk).performClick();
        assertTrue(ShadowToast.showedCustomToast("您还未安装微信", R.id.cx_widget_toast_text_view));
        assertFalse(payScreen.isFinishing());
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws ClassNotFoundException {
        // Loads the screen class named by the intent's component, so any recorded activity start
        // can be built this way.
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void idle() throws InterruptedException {
        // Runs the main looper until it is empty, then sleeps 20 ms so background work can post
        // its results before the next check.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }

    private static boolean shows(View view, String text) {
        // Only an exact, whole-text match on a TextView counts.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        // Searches the children depth-first and stops at the first match.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
