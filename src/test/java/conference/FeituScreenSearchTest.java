package conference;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.elnoren.mobile.intelligentclassroomfeitu.FeituGroupScreenActivity;
import com.elnoren.mobile.webapp.jsprotocal.screencast.FeituShowProtocol;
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
 * Feitu group screens find a receiver: the classroom page's CLIENT_STUDENT_FEITU_SHOW call (handed in as the page
 * makes it) starts the cast client's UdpService, which the system runs here, and the receiver on this machine's
 * network (stubs/server/CastReceiver) that announces itself is listed by its name and address.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWorkerSleep.class)
public class FeituScreenSearchTest {

    @Test
    public void anAnnouncingReceiverIsListed() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        new FeituShowProtocol(page, null).execute("{}");
        Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        UdpService service = Robolectric.buildService(UdpService.class, search).create().startCommand(0, 1).get();
        FeituGroupScreenActivity screens = Robolectric.buildActivity(FeituGroupScreenActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        try {
            for (int i = 0; i < 60 && (screens.devices == null || screens.devices.isEmpty()); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            }
        } finally {
            service.running = false;
        }
        assertEquals(1, screens.devices.size());
        assertEquals("Room 305 screen", screens.devices.get(0).devname);
        assertEquals("127.0.1.2", screens.devices.get(0).ip);
    }
}
