package notifyoffice;

import static notifyoffice.NoticeListJobTest.idleUntil;
import static notifyoffice.NoticeListJobTest.signIn;
import static org.junit.Assert.*;

import android.app.Application;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.office.PunchFragment;
import com.elnoren.mobile.office.WiFiPunchMainActivity;
import com.elnoren.mobile.study.account.StudyCertificationDelegate;
import com.elnoren.study.account.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Wi-Fi punch page asks the attendance server for the day's rules and, answered, shows the punch panel. */
@RunWith(RobolectricTestRunner.class)
public class WifiPunchJobTest {

    @Test
    public void thePunchPageShowsThePunchPanelOnceTheRulesAreLoaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new StudyCertificationDelegate(app), null);
        signIn(manager, "notify-wanda");
        WiFiPunchMainActivity punch = Robolectric.buildActivity(WiFiPunchMainActivity.class).setup().get();
        idleUntil(() -> punch.getSupportFragmentManager().findFragmentById(R.id.frame_content) != null);
        assertTrue(punch.getSupportFragmentManager().findFragmentById(R.id.frame_content) instanceof PunchFragment);
    }
}
