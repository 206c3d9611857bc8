package mobilecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.elnoren.mobile.AppInitializer;
import com.elnoren.mobile.R;
import com.elnoren.mobile.activity.SplashActivity;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.push.PushHandler;
import com.elnoren.mobile.push.PushNotificationActivity;
import com.elnoren.study.account.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** A plain push, as the push SDK hands it in with the app in the background: its tap starts the app, which shows it. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationJobTest {

    @Test
    public void aPlainPushOpensTheAppOnItsMessage() {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager.instance = null;
        AppInitializer.initAccount(app);
        AccountManager.getInstance().getAccount().setPuid("67000001"); // a signed-in user gets pushes

        PushHandler.getInstance().onNotification(app, "Exam moved", "The exam is on Friday now", null);
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertTrue(launch.getBooleanExtra("isFromPush", false));
        launch.setClass(app, SplashActivity.class); // the launcher activity the package's MAIN/LAUNCHER names

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        DialogFragment consent = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("PrivacyPolicyDialog");
        consent.getDialog().findViewById(R.id.tv_accept).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // the main tabs go under the push's page, so Back from it lands in the app
        Intent push = shadowOf(splash).getNextStartedActivity();
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(PushNotificationActivity.class.getName(), push.getComponent().getClassName());
        assertEquals(MainTabActivity.class.getName(), home.getComponent().getClassName());

        PushNotificationActivity screen = Robolectric.buildActivity(PushNotificationActivity.class, push).setup().get();
        assertEquals("The exam is on Friday now", ((TextView) screen.findViewById(R.id.tvContent)).getText().toString());
        screen.findViewById(R.id.btnOk).performClick();
        assertTrue(screen.isFinishing());
    }
}
