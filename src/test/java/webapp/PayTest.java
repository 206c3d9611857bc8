package webapp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.pay.ui.PayFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The pay screen, handed a top-up order as the app hands orders to it (FragmentIntents), pays through WeChat and Alipay. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    private FragmentContainerActivity screen;

    @Before
    public void openThePayScreen() {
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
        assertTrue(ShadowToast.showedCustomToast("您还未安装微信", R.id.cx_widget_toast_text_view));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void anOrderThePaymentServerLeavesUnpaidShowsTheAppsFailureMessage() throws Exception {
        screen.findViewById(R.id.vg_ali_pay).performClick();
        screen.findViewById(R.id.btnOk).performClick();
        for (int i = 0; i < 300 && ShadowDialog.getLatestDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shows(dialog.getWindow().getDecorView(), "充值失败！"));
        assertFalse(screen.isFinishing());
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
