package conference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.intelligentclassroomfeitu.FeituGroupScreenActivity;
import com.elnoren.mobile.intelligentclassroomfeitu.FeituSelectScreenModeActivity;
import com.elnoren.mobile.intelligentclassroomfeitu.activityfeitu.DocListActivity;
import com.elnoren.mobile.intelligentclassroomfeitu.activityfeitu.MediaBrowserActivity;
import com.elnoren.mobile.intelligentclassroomfeitu.activityfeitu.PermissionActivity;
import com.elnoren.mobile.intelligentclassroomfeitu.activityfeitu.PhotoPlayActivity;
import com.elnoren.mobile.webapp.jsprotocal.screencast.FeituShowProtocol;
import com.torsavel.mobile.base.HandlerManager;
import com.torsavel.mobile.bean.DeviceInfo;
import com.torsavel.mobile.common.AppStatusManager;
import com.torsavel.mobile.component.net.UdpService;
import com.torsavel.mobile.component.photo.PagerActivity;
import com.torsavel.mobile.component.photo.TouchImageView;
import com.torsavel.mobile.ui.activity.MainActivityNew;
import com.torsavel.mobile.ui.activity.PhotosListActivity;
import com.torsavel.mobile.ui.activity.PlayVideoActivity;
import com.torsavel.mobile.ui.activity.RemoteControlActivity;
import com.torsavel.mobile.ui.activity.ServerScreenNewActivity;
import com.torsavel.mobile.ui.activity.VideoAudioListActivity;
import com.torsavel.mobile.ui.activity.VideoSeekBarListener;

import app.mirror.control.MirrorController;
import app.state.DeviceManager;
import host.MediaStoreProvider;
import host.ShadowDeviceStorage;
import host.ShadowWorkerSleep;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.Supplier;

/**
 * Feitu casting of a picture: the classroom page's CLIENT_STUDENT_FEITU_SHOW call (handed in as the page makes it)
 * starts the cast client's UdpService, which the system runs here; group screens list the receiver that announces
 * itself (stubs/server/CastReceiver), and Connect with its address connects and opens the mode choice. Its Pictures
 * lists the picture on the device, and a tap opens the player, which serves it from the phone's file server and has the
 * receiver play it: the client's status turns to a photo played (4), and the player's back stops it (0). Then Documents lists the PDF on the device, and
 * its cast button has the receiver play it ("文档投屏成功！"). Then the screen-cast home (com.torsavel MainActivityNew): its
 * receiver chooser lists the same receiver, its row and OK connect to it, Photos (PhotosListActivity) has the receiver play
 * the picture (4) and opens the pager, and Videos and music (VideoAudioListActivity) has it play the video (2, the
 * player opens) and then, from the music tab, the sound file (3). Remote control (RemoteControlActivity): the receiver
 * answers its start with its volume (the bar's most, 15), takes the volume-up and Home keys, lists the app put on it
 * (Whiteboard) and starts it when tapped; the receiver's screen (ServerScreenNewActivity) shows the receiver's picture,
 * 1920x1080, its screen's size. The phone then leaves the network. One test for these jobs:
 * the client's service keeps its queues for the whole process, which a second test's service would share.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowWorkerSleep.class, ShadowDeviceStorage.class})
public class FeituCastTest {

    @Test
    public void picturesDocumentsVideosAndMusicOnThePhoneArePlayedOnTheReceiver() throws Exception {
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
            // the receiver on this build's address (other receivers on the network may be listed beside it)
            String receiver = InetAddress.getByName("backend.local").getHostAddress();
            DeviceInfo heard = await(() -> screens.devices == null ? null : screens.devices.stream().filter(d -> receiver.equals(d.ip)).findFirst().orElse(null));
            assertEquals("Room 305 screen", heard.devname);
            ((EditText) screens.findViewById(R.id.input_ip)).setText(receiver);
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

            // the screen-cast home, with a video and a sound file put on the device too
            File downloads = photo.getParentFile();
            for (String name : new String[]{"lecture.mp4", "talk.wav"}) {
                File file = new File(downloads, name);
                Files.copy(new File("src/test/resources/media/" + name).toPath(), file.toPath());
                media.add(file);
            }
            ShadowSettings.setCanDrawOverlays(true);
            MainActivityNew home = Robolectric.buildActivity(MainActivityNew.class).setup().get();
            home.findViewById(R.id.btn_select_device).performClick();
            // this build's receiver, among those the network lists
            ListView receivers = home.selectDeviceDialog.deviceListView;
            int mine = await(() -> {
                for (int i = 0; receivers.getAdapter() != null && i < receivers.getAdapter().getCount(); i++) {
                    if (receiver.equals(((DeviceInfo) receivers.getAdapter().getItem(i)).ip)) return i;
                }
                return null;
            });
            receivers.getAdapter().getView(mine, null, receivers).performClick();
            home.selectDeviceDialog.findViewById(R.id.dialog_ok).performClick();
            await(() -> "Room 305 screen".equals(((TextView) home.findViewById(R.id.tv_device_name)).getText().toString()) ? true : null);

            home.onFuncModeClick(home.funcItems.get(MainActivityNew.FUNC_PHOTO));
            Intent photos = shadowOf(home).getNextStartedActivity();
            assertEquals(PhotosListActivity.class.getName(), photos.getComponent().getClassName());
            ActivityController<PhotosListActivity> photosShown = Robolectric.buildActivity(PhotosListActivity.class, photos).setup();
            PhotosListActivity photoList = photosShown.get();
            GridView grid = await(() -> {
                GridView g = photoList.findViewById(R.id.photo_chart_gridView);
                return g.getAdapter() != null && g.getAdapter().getCount() > 0 ? g : null;
            });
            assertEquals(1, grid.getAdapter().getCount());
            grid.getAdapter().getView(0, null, grid).findViewById(R.id.id_item_image).performClick();
            await(() -> MirrorController.getInstance().getMirrorStatus2() == 4 ? true : null);
            Intent pager = await(() -> shadowOf(photoList).getNextStartedActivity());
            assertEquals(PagerActivity.class.getName(), pager.getComponent().getClassName());
            // the user zooms the photo in the pager: laid out again, the pager keeps the zoom
            ActivityController<PagerActivity> pagerShown = Robolectric.buildActivity(PagerActivity.class, pager).setup();
            TouchImageView zoomed = await(() -> pagerShown.get().currentImageView);
            zoomed.setZoom(2f, 0.5f, 0.5f);
            pagerShown.get().pager.requestLayout();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2f, zoomed.getCurrentZoom(), 0f);
            pagerShown.pause().stop().destroy();
            await(() -> MirrorController.getInstance().getMirrorStatus2() == 0 ? true : null);
            photoList.findViewById(R.id.photo_back_imageView).performClick();
            photosShown.pause().stop().destroy();

            home.onFuncModeClick(home.funcItems.get(MainActivityNew.FUNC_VIDEO));
            Intent videos = shadowOf(home).getNextStartedActivity();
            assertEquals(VideoAudioListActivity.class.getName(), videos.getComponent().getClassName());
            VideoAudioListActivity avList = Robolectric.buildActivity(VideoAudioListActivity.class, videos).setup().get();
            View video = await(() -> row(avList.findViewById(R.id.sticky_listview_video_chart), R.id.item_video_chart_name_textView, "lecture"));
            video.findViewById(R.id.item_video_chart_imageView).performClick();
            await(() -> MirrorController.getInstance().getMirrorStatus2() == 2 ? true : null);
            Intent videoPlayer = await(() -> shadowOf(avList).getNextStartedActivity());
            assertEquals(PlayVideoActivity.class.getName(), videoPlayer.getComponent().getClassName());
            avList.findViewById(R.id.title_audio_textView).performClick();
            View music = await(() -> row(avList.findViewById(R.id.sticky_listview_audio_list), R.id.item_audio_name_textView, "talk"));
            // the list drops a second cast within two seconds (on the wall clock) of the first: the user waits them out, then taps
            await(() -> System.currentTimeMillis() - avList.lastDialogClickTime >= 2000 ? true : null);
            music.findViewById(R.id.item_audio_screen_projection_textView).performClick();
            await(() -> MirrorController.getInstance().getMirrorStatus2() == 3 ? true : null);

            // Remote control: the receiver answers its start with its volume, takes its keys, lists the app put on it
            // (as its owner installs one) and starts it
            receiver("castreceiver/app?name=Whiteboard&package=com.example.whiteboard");
            int keys = receiver("castreceiver").getAsJsonArray("keys").size();
            home.onFuncModeClick(home.funcItems.get(MainActivityNew.FUNC_REMOTE));
            ActivityController<RemoteControlActivity> remoteShown = Robolectric.buildActivity(RemoteControlActivity.class, shadowOf(home).getNextStartedActivity()).setup();
            RemoteControlActivity remote = remoteShown.get();
            ProgressBar volume = remote.findViewById(R.id.progressbar_vol);
            await(() -> volume.getMax() == 15 ? true : null);
            remote.findViewById(R.id.btn_vol_up).performClick();
            // a key's packet takes its code when it is sent, not when tapped: the user's next tap comes after it went
            await(() -> receiver("castreceiver").getAsJsonArray("keys").size() == keys + 1 ? true : null);
            remote.findViewById(R.id.btn_key_home).performClick();
            com.google.gson.JsonArray got = await(() -> {
                com.google.gson.JsonArray k = receiver("castreceiver").getAsJsonArray("keys");
                return k.size() == keys + 2 ? k : null;
            });
            assertEquals(15, got.get(keys).getAsInt()); // volume up
            assertEquals(1, got.get(keys + 1).getAsInt()); // Home
            remote.findViewById(R.id.btn_get_apps).performClick();
            GridView apps = await(() -> {
                GridView g = remote.findViewById(R.id.app_grid);
                return g.getAdapter() != null && g.getAdapter().getCount() > 0 ? g : null;
            });
            assertEquals("Whiteboard", ((TextView) apps.getAdapter().getView(0, null, apps).findViewById(R.id.app_name)).getText().toString());
            apps.performItemClick(null, 0, 0);
            await(() -> receiver("castreceiver").getAsJsonArray("started").toString().contains("com.example.whiteboard") ? true : null);
            remoteShown.pause().stop().destroy();

            // the receiver's screen: its picture, of its screen's size, is shown
            home.onFuncModeClick(home.funcItems.get(MainActivityNew.FUNC_SERVER_SCREEN));
            ActivityController<ServerScreenNewActivity> screenShown = Robolectric.buildActivity(ServerScreenNewActivity.class, shadowOf(home).getNextStartedActivity()).setup();
            ImageView picture = screenShown.get().findViewById(R.id.image_server_screen);
            Bitmap shown = await(() -> picture.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) picture.getDrawable()).getBitmap() : null);
            assertEquals(1920, shown.getWidth());
            assertEquals(1080, shown.getHeight());
            // the receiver stops showing its screen: the screen closes at once, not on the heartbeat's timeout
            receiver("castreceiver/screen/stop");
            await(() -> screenShown.get().isFinishing() ? true : null);
            assertFalse(ShadowToast.showedToast("Lost the connection to the screen"));
            screenShown.pause().stop().destroy();
        } finally {
            service.stopReceiver();
            // as the service's onDestroy before its System.exit: the mirror player's threads end (left running, they went on
            // calling SystemClock.sleep under later tests, whose clock each call moved on)
            service.videoRecordThread.stopRecord();
            service.playController.stopThread2();
            MirrorController.getInstance().updateDataWhenWifiDisconnected2();
            // the music played on stays the app's state (a later test's Connect would ask to stop it); a new process starts free
            AppStatusManager.setStatusAndIp(AppStatusManager.EnumAppStatus.free, "0.0.0.0");
        }
    }

    /** The video player (PlayVideoActivity) shows the state the receiver reports: paused after a pause, playing after a resume. */
    @Test
    public void theVideoPlayerShowsThePauseAndResumeTheReceiverReports() {
        DeviceManager.pinCodeStore.movieName = "lecture.mp4";
        DeviceManager.pinCodeStore.duration = 10000;
        PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class).setup().get();
        TextView state = player.findViewById(R.id.video_state_textView);
        // the receiver reports its pause (its cmd 23: 4300, done), and again
        HandlerManager.getInstance().broadcastMessageWithObject(4300, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Paused", state.getText().toString());
        HandlerManager.getInstance().broadcastMessageWithObject(4300, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Paused", state.getText().toString());
        // then its resume (cmd 24: 4299, done)
        HandlerManager.getInstance().broadcastMessageWithObject(4299, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Playing", state.getText().toString());
    }

    /** The video player's bar, dragged and let go near where it was (no seek), follows the playback again. */
    @Test
    public void theVideoPlayersBarFollowsThePlaybackAfterADragWithNoSeek() {
        DeviceManager.pinCodeStore.movieName = "lecture.mp4";
        DeviceManager.pinCodeStore.duration = 100000;
        DeviceManager.pinCodeStore.position = 5000;
        PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class).setup().get();
        SeekBar bar = player.findViewById(R.id.seekBar);
        VideoSeekBarListener drag = new VideoSeekBarListener(player);
        drag.onStartTrackingTouch(bar);
        bar.setProgress(5500);
        drag.onStopTrackingTouch(bar);
        // the receiver reports its playing position (4107)
        HandlerManager.getInstance().broadcastMessageWithObject(4107, 8000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(8000, bar.getProgress());
    }

    /** What the receiver (stubs/server/CastReceiver) answers at backend.local/PATH: what it holds and got. */
    static JsonObject receiver(String path) {
        try (InputStream in = new URL("http://backend.local/" + path).openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** The list's row whose text view shows the name (with or without its extension), or null while it is not listed. */
    static View row(ListView list, int textId, String name) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView text = row.findViewById(textId);
            if (text != null && text.getVisibility() == View.VISIBLE && text.getText().toString().startsWith(name)) return row;
        }
        return null;
    }

    /** Lets the app's threads and its main looper run, as a user waits, until the value comes. */
    static <T> T await(Supplier<T> value) throws InterruptedException {
        T got = null;
        for (long end = System.nanoTime() + 60_000_000_000L; (got = value.get()) == null && System.nanoTime() < end; ) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertNotNull(got);
        return got;
    }
}
