package media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.elnoren.android.media.audioplayer.CxAudioPlayer;
import com.elnoren.android.media.audioplayer.ui.AudioPlayerUiClient;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.DalneTiaManager;
import com.elnoren.mobile.dalnetia.UploadCallback;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.ui.CloudDetailsActivity;
import com.elnoren.mobile.dalnetia.upload.CloudUploader;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.loader.Result;

import host.ShadowServiceBinding;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** An audio file uploaded to the cloud disk, played from its details page: the disk's audio player gets its address and hands it to the device's player, which plays it to its end. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowServiceBinding.class)
public class CloudAudioTest {

    private static void idle() throws InterruptedException {
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        Thread.sleep(20);
    }

    private static void signIn() {
        DalneTiaManager.instance = null; // one per process: an earlier test's would keep its own application
        AppLifecycleManager.initInstance(RuntimeEnvironment.getApplication());
        AccountManager.createInstance(RuntimeEnvironment.getApplication(), null);
        Account account = new Account();
        String puid = String.valueOf(System.nanoTime());
        account.setUid(puid);
        account.setPuid(puid);
        AccountManager.getInstance().account = account;
    }

    /** Uploads the file (a copy of the test resource, or these bytes) to the disk. */
    private static DalneTiaFile1 upload(String name, byte[] bytes) throws Exception {
        File audio = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        if (bytes == null) Files.copy(Paths.get("src/test/resources/media/" + name), audio.toPath()); else Files.write(audio.toPath(), bytes);
        AtomicReference<Result<?>> sent = new AtomicReference<>();
        CloudUploader.getInstance().uploadWithConfig(Uri.fromFile(audio), null, new UploadCallback() {
            @Override
            public void onResult(Result r) {
                sent.set(r);
            }

            @Override
            public void onProgress(int current, int total) {
            }

            @Override
            public void onStart() {
            }
        });
        for (long end = System.nanoTime() + 60_000_000_000L; sent.get() == null && System.nanoTime() < end; ) idle();
        return (DalneTiaFile1) sent.get().getData();
    }

    /** Uploads the file (a copy of the test resource, or these bytes) to the disk and taps Download on its details page. */
    private static void uploadAndPlay(String name, byte[] bytes) throws Exception {
        signIn();
        DalneTiaFile1 file = upload(name, bytes);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudDetailsActivity.class);
        intent.putExtra("cloudFile", file);
        CloudDetailsActivity details = Robolectric.buildActivity(CloudDetailsActivity.class, intent).setup().get();
        View download = details.findViewById(R.id.tv_down);
        for (long end = System.nanoTime() + 60_000_000_000L; !download.isShown() && System.nanoTime() < end; ) idle();
        assertTrue(download.isShown());
        download.performClick();
    }

    @Test
    public void uploadedAudioPlaysToItsEnd() throws Exception {
        uploadAndPlay("talk.wav", null);
        // the player asks the disk for the play address and hands it to the device's player, which reads its length
        // (45,643 samples at 8 kHz) and plays it on the app's clock; it counts as playing from its start, before the
        // address comes back and the device's player is prepared
        AudioPlayerUiClient client = DalneTiaManager.getInstance(RuntimeEnvironment.getApplication()).getPlayer();
        for (long end = System.nanoTime() + 60_000_000_000L; !(!client.isStopped() && client.requirePlayer().getDuration() > 0) && System.nanoTime() < end; ) idle();
        CxAudioPlayer player = client.requirePlayer();
        assertTrue(player.isPlaying());
        assertEquals(5705, player.getDuration());
        int at = player.getCurrentPosition();
        for (int i = 0; i < 50; i++) idle();
        assertTrue(player.getCurrentPosition() >= at + 900);
        // it plays to its end, where the disk's player lets go of its one file
        for (long end = System.nanoTime() + 60_000_000_000L; !client.isStopped() && System.nanoTime() < end; ) idle();
        assertTrue(client.isStopped());
    }

    @Test
    public void fileHoldingNoSoundGivesThePlayersError() throws Exception {
        uploadAndPlay("notes.wav", "not a sound".getBytes(StandardCharsets.US_ASCII));
        // as a phone's player, it reports the format it can't play
        for (long end = System.nanoTime() + 60_000_000_000L; !ShadowToast.showedCustomToast("what: 1 extra: -1010", R.id.cx_widget_toast_text_view) && System.nanoTime() < end; ) idle();
        assertTrue(ShadowToast.showedCustomToast("what: 1 extra: -1010", R.id.cx_widget_toast_text_view));
    }

    @Test
    public void skipToNextPlaysTheNextFileOfTheList() throws Exception {
        signIn();
        byte[] talk = Files.readAllBytes(Paths.get("src/test/resources/media/talk.wav"));
        List<DalneTiaFile1> files = Arrays.asList(upload("first.wav", talk), upload("second.wav", talk));
        // several files played as one list, as a course's task page hands them in
        DalneTiaManager.getInstance(RuntimeEnvironment.getApplication()).play(Robolectric.buildActivity(Activity.class).setup().get(), files, 0);
        AudioPlayerUiClient client = DalneTiaManager.getInstance(RuntimeEnvironment.getApplication()).getPlayer();
        assertEquals("first.wav", client.requirePlayer().getCurrentAudio().getTitle());
        // the player's bar, a window over the app: its skip-to-next button
        List<View> windows = ReflectionHelpers.getField(ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(CloudAudioTest.class.getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance"), "mViews");
        for (View window : windows) if (window.findViewById(R.id.btnSkipToNext) != null) window.findViewById(R.id.btnSkipToNext).performClick();
        assertEquals("second.wav", client.requirePlayer().getCurrentAudio().getTitle());
        client.pausePlayer();
    }
}
