package conference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.intelligentclassroom.ContentScreenFinishActivity;
import com.elnoren.mobile.intelligentclassroom.ContentScreenFloatManager;
import com.elnoren.mobile.intelligentclassroom.FloatScreenView;
import com.elnoren.mobile.intelligentclassroom.GroupScreenActivity;
import com.elnoren.mobile.intelligentclassroom.SelectScreenModeActivity;
import com.elnoren.mobile.intelligentclassroom.bean.ConnectCodeValidateInfo;
import com.elnoren.mobile.intelligentclassroom.viewmodel.IcViewModel;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.AppLoginFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.time.Duration;

/**
 * Content casting to a classroom screen: the typed address opens the mode choice, whose Cast content asks the screen
 * server for a code, hands it to the classroom screen on this machine (this build's backend address, port 7003), waits until the server tells
 * the screen took it, and goes back home with the cast's float showing; connecting again ends that cast on the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentCastTest {

    @Test
    public void theTypedScreenTakesTheCodeAndTheCastGoesOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new AppLoginFlow(app), null);
        OnlineLessonTest.signIn(manager, "cato");
        GroupScreenActivity screens = Robolectric.buildActivity(GroupScreenActivity.class).setup().get();
        ((EditText) screens.findViewById(R.id.input_ip)).setText(InetAddress.getByName("backend.local").getHostAddress());
        screens.findViewById(R.id.screen_action).performClick();
        Intent chosen = shadowOf(screens).getNextStartedActivity();
        assertEquals(SelectScreenModeActivity.class.getName(), chosen.getComponent().getClassName());
        SelectScreenModeActivity mode = Robolectric.buildActivity(SelectScreenModeActivity.class, chosen).setup().get();
        // the user has allowed the cast's floating window (display over other apps)
        ShadowSettings.setCanDrawOverlays(true);
        try {
            mode.findViewById(R.id.layout_content_screen).performClick();
            Intent[] home = new Intent[1];
            // the code's check with the server is polled each second, and the cast goes home half a second after it passed
            for (long end = System.nanoTime() + 60_000_000_000L; (home[0] = shadowOf(mode).getNextStartedActivity()) == null && System.nanoTime() < end; ) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(20);
            }
            assertEquals(MainTabActivity.class.getName(), home[0].getComponent().getClassName());
            assertTrue(home[0].getBooleanExtra("switchToHomeTab", false));
            assertTrue(ContentScreenFloatManager.INSTANCE.isScreening());
            String code = mode.connectCode;
            assertEquals(code, ContentScreenFloatManager.INSTANCE.getPushParams().getConnectCode());
            // the cast's float over the app shows Casting, and a tap on it asks whether to end the cast
            FloatScreenView floating = ReflectionHelpers.getField(ContentScreenFloatManager.INSTANCE, "mFloatView");
            assertEquals("Casting", ((TextView) ((ViewGroup) floating.getChildAt(0)).getChildAt(0)).getText().toString());
            long now = SystemClock.uptimeMillis();
            floating.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
            floating.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
            assertEquals(ContentScreenFinishActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

            // group screens again, while the cast runs: Connect asks to end it first, and Interrupt ends it on the screen
            GroupScreenActivity again = Robolectric.buildActivity(GroupScreenActivity.class).setup().get();
            ((EditText) again.findViewById(R.id.input_ip)).setText(InetAddress.getByName("backend.local").getHostAddress());
            again.findViewById(R.id.screen_action).performClick();
            ((CustomerDialog) ShadowDialog.getLatestDialog()).okButton.performClick();
            assertFalse(ContentScreenFloatManager.INSTANCE.isScreening());
            // the server no longer knows the code once the screen has ended its cast
            IcViewModel check = new IcViewModel(app);
            ConnectCodeValidateInfo[] answer = new ConnectCodeValidateInfo[1];
            check.getConnectCodeValidateResult().observeForever(v -> answer[0] = v);
            for (long end = System.nanoTime() + 60_000_000_000L; (answer[0] == null || answer[0].getResult() != 0) && System.nanoTime() < end; ) {
                answer[0] = null;
                check.validateConnectCode(Integer.parseInt(code));
                OnlineLessonTest.await(() -> answer[0] != null);
            }
            assertEquals(0, answer[0].getResult());
        } finally {
            ContentScreenFloatManager.INSTANCE.releaseFloatView();
        }
    }
}
