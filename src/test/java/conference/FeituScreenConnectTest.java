package conference;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.elnoren.mobile.R;

import com.elnoren.mobile.intelligentclassroomfeitu.FeituGroupScreenActivity;
import com.elnoren.mobile.intelligentclassroomfeitu.FeituSelectScreenModeActivity;
import com.elnoren.mobile.webapp.jsprotocal.screencast.FeituShowProtocol;
import com.torsavel.mobile.bean.DeviceInfo;
import com.torsavel.mobile.component.net.UdpService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import host.ShadowWorkerSleep;

import java.time.Duration;

/**
 * Feitu group screens find a receiver and connect: the classroom page's CLIENT_STUDENT_FEITU_SHOW call (handed in as
 * the page makes it) starts the cast client's UdpService, which the system runs here; the receiver on this machine's
 * network (stubs/server/CastReceiver) that announces itself is listed, and Connect with its address connects to it
 * (pin code status, then the connect it takes) and opens the mode choice for it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWorkerSleep.class)
public class FeituScreenConnectTest {

    @Test
    public void anAnnouncingReceiverIsListedAndConnected() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        new FeituShowProtocol(page, null).execute("{}");
        Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        UdpService service = Robolectric.buildService(UdpService.class, search).create().startCommand(0, 1).get();
        FeituGroupScreenActivity screens = Robolectric.buildActivity(FeituGroupScreenActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        Intent chosen = null;
        try {
            for (int i = 0; i < 60 && (screens.devices == null || screens.devices.isEmpty()); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            }
            assertEquals(1, screens.devices.size());
            assertEquals("Room 305 screen", screens.devices.get(0).devname);
            assertEquals("127.0.1.2", screens.devices.get(0).ip);
            ((EditText) screens.findViewById(R.id.input_ip)).setText("127.0.1.2");
            screens.findViewById(R.id.screen_action).performClick();
            for (int i = 0; i < 60 && chosen == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                chosen = shadowOf(screens).getNextStartedActivity();
            }
        } finally {
            service.running = false;
        }
        assertEquals(FeituSelectScreenModeActivity.class.getName(), chosen.getComponent().getClassName());
        assertEquals("Room 305 screen", ((DeviceInfo) chosen.getSerializableExtra(FeituSelectScreenModeActivity.DEVICE_INFO_EXTRA)).devname);
    }
}
