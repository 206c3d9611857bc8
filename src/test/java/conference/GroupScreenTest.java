package conference;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.elnoren.mobile.intelligentclassroom.GroupScreenActivity;
import com.elnoren.mobile.intelligentclassroom.bean.ScreenInfo;
import com.elnoren.mobile.intelligentclassroom.service.ScreenService;
import com.elnoren.mobile.webapp.jsprotocal.screencast.StudentShowProtocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Group screens: the classroom page's CLIENT_STUDENT_SHOW call (handed in here as the page makes it) opens the
 * screen list, and a classroom screen on this machine announcing itself (UDP to port 7005) is listed.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupScreenTest {

    @Test
    public void theClassroomPageOpensTheListAndAnAnnouncedScreenIsListed() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        new StudentShowProtocol(page, null).execute("{\"screenIps\":[\"127.0.0.1\"]}");
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(GroupScreenActivity.class.getName(), opened.getComponent().getClassName());
        GroupScreenActivity screens = Robolectric.buildActivity(GroupScreenActivity.class, opened).setup().get();
        // the system starts the listener the list asked for
        Intent listener = shadowOf(screens).getNextStartedService();
        assertEquals(ScreenService.class.getName(), listener.getComponent().getClassName());
        ScreenService service = Robolectric.buildService(ScreenService.class, listener).create().startCommand(0, 1).get();
        try (DatagramSocket screen = new DatagramSocket()) {
            byte[] hello = "{\"ip\":\"127.0.0.1\",\"pcname\":\"Room 204\",\"status\":0,\"role\":0}".getBytes(StandardCharsets.UTF_8);
            for (long end = System.nanoTime() + 60_000_000_000L; screens.screenList.stream().noneMatch(s -> s.getIp().equals("127.0.0.1")) && System.nanoTime() < end; ) {
                screen.send(new DatagramPacket(hello, hello.length, InetAddress.getLoopbackAddress(), 7005));
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            service.onDestroy();
        }
        // the screen is listed once, under its name (screens elsewhere on the network may be listed beside it)
        List<ScreenInfo> announced = screens.screenList.stream().filter(s -> s.getIp().equals("127.0.0.1")).collect(Collectors.toList());
        assertEquals(1, announced.size());
        assertEquals("Room 204", announced.get(0).getPcname());
    }
}
