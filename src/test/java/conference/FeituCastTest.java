package conference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.intelligentclassroomfeitu.FeituGroupScreenActivity;
import com.elnoren.mobile.intelligentclassroomfeitu.FeituSelectScreenModeActivity;
import com.elnoren.mobile.intelligentclassroomfeitu.activityfeitu.DocListActivity;
import com.elnoren.mobile.intelligentclassroomfeitu.activityfeitu.MediaBrowserActivity;
import com.elnoren.mobile.intelligentclassroomfeitu.activityfeitu.PermissionActivity;
import com.elnoren.mobile.intelligentclassroomfeitu.activityfeitu.PhotoPlayActivity;
import com.elnoren.mobile.webapp.jsprotocal.screencast.FeituShowProtocol;
import com.torsavel.mobile.bean.DeviceInfo;
import com.torsavel.mobile.component.net.UdpService;

import app.mirror.control.MirrorController;
import host.MediaStoreProvider;
import host.ShadowDeviceStorage;
import host.ShadowWorkerSleep;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.Supplier;

/**
 * Feitu casting of a picture: the classroom page's CLIENT_STUDENT_FEITU_SHOW call (handed in as the page makes it)
 * starts the cast client's UdpService, which the system runs here; group screens list the receiver that announces
 * itself (stubs/server/CastReceiver), and Connect with its address connects and opens the mode choice. Its Pictures
 * lists the picture on the device, and a tap opens the player, which serves it from the phone's file server and has the
 * receiver play it: the client's status turns to a photo played (4), and the player's back stops it (0). Then Documents lists the PDF on the device, and
 * its cast button has the receiver play it ("文档投屏成功！"). The phone then leaves the network. One test for both jobs:
 * the client's service keeps its queues for the whole process, which a second test's service would share.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowWorkerSleep.class, ShadowDeviceStorage.class})
public class FeituCastTest {

    @Test
    public void aPictureAndADocumentOnThePhoneArePlayedOnTheReceiver() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "photo.png");
        photo.getParentFile().mkdirs();
        Files.copy(new File("src/test/resources/start/photo.png").toPath(), photo.toPath());
        media.add(photo);
        File notes = new File(photo.getParentFile(), "optics-notes.pdf");
        Files.copy(new File("src/test/resources/reader/optics-notes.pdf").toPath(), notes.toPath());
        media.add(notes);

        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        new FeituShowProtocol(page, null).execute("{}");
        UdpService service = Robolectric.buildService(UdpService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        try {
            FeituGroupScreenActivity screens = Robolectric.buildActivity(FeituGroupScreenActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
            await(() -> screens.devices != null && !screens.devices.isEmpty() ? true : null);
            assertEquals("Room 305 screen", screens.devices.get(0).devname);
            assertEquals("127.0.1.2", screens.devices.get(0).ip);
            ((EditText) screens.findViewById(R.id.input_ip)).setText("127.0.1.2");
            screens.findViewById(R.id.screen_action).performClick();
            Intent chosen = await(() -> shadowOf(screens).getNextStartedActivity());
            assertEquals("Room 305 screen", ((DeviceInfo) chosen.getSerializableExtra(FeituSelectScreenModeActivity.DEVICE_INFO_EXTRA)).devname);
            FeituSelectScreenModeActivity modes = Robolectric.buildActivity(FeituSelectScreenModeActivity.class, chosen).setup().get();
            modes.findViewById(R.id.layout_img_screen).performClick();
            Intent browse = shadowOf(modes).getNextStartedActivity();
            assertEquals(MediaBrowserActivity.class.getName(), browse.getComponent().getClassName());
            MediaBrowserActivity browser = Robolectric.buildActivity(MediaBrowserActivity.class, browse).setup().get();
            GridView pictures = await(() -> {
                GridView grid = browser.findViewById(R.id.photo_gridview);
                return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() > 0 ? grid : null;
            });
            assertEquals(1, pictures.getAdapter().getCount());
            pictures.performItemClick(pictures.getChildAt(0), 0, 0);
            Intent play = shadowOf(browser).getNextStartedActivity();
            assertEquals(PhotoPlayActivity.class.getName(), play.getComponent().getClassName());
            PhotoPlayActivity player = Robolectric.buildActivity(PhotoPlayActivity.class, play).setup().get();
            await(() -> MirrorController.getInstance().getMirrorStatus2() == 4 ? true : null);
            player.findViewById(R.id.iv_back).performClick();
            await(() -> MirrorController.getInstance().getMirrorStatus2() == 0 ? true : null);

            modes.findViewById(R.id.layout_file_screen).performClick();
            Intent permission = shadowOf(modes).getNextStartedActivity();
            PermissionActivity asking = Robolectric.buildActivity(PermissionActivity.class, permission).setup().get();
            Intent documents = shadowOf(asking).getNextStartedActivity();
            assertEquals(DocListActivity.class.getName(), documents.getComponent().getClassName());
            DocListActivity docs = Robolectric.buildActivity(DocListActivity.class, documents).setup().get();
            ListView list = await(() -> {
                ListView l = docs.findViewById(R.id.sticky_listview_document_list);
                return l.getAdapter() != null && l.getAdapter().getCount() > 0 ? l : null;
            });
            assertEquals(1, list.getAdapter().getCount());
            list.getAdapter().getView(0, null, list).findViewById(R.id.start_play_textView).performClick();
            await(() -> "文档投屏成功！".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        } finally {
            service.stopReceiver();
            MirrorController.getInstance().updateDataWhenWifiDisconnected2();
        }
    }

    /** Lets the app's threads and its main looper run, as a user waits, until the value comes. */
    static <T> T await(Supplier<T> value) throws InterruptedException {
        T got = null;
        for (int i = 0; i < 80 && (got = value.get()) == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertNotNull(got);
        return got;
    }
}
