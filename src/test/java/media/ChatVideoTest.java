package media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.dalnetia.UploadCallback;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.upload.CloudUploader;
import com.elnoren.mobile.player.attachment.AttachmentVideoActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.videoplayer.base.ABSBaseVideoPlayer;
import com.elnoren.videoplayer.player.ExtendVideoPlayer;
import com.elnoren.study.account.model.Account;
import com.gartetor.loader.Result;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** A video sent in a chat from the device (the chat uploads it to the sender's disk) plays for the account it was sent to. */
@RunWith(RobolectricTestRunner.class)
public class ChatVideoTest {

    private static void idle() throws InterruptedException {
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        Thread.sleep(20);
    }

    private static void signIn(String puid) {
        Account account = new Account();
        account.setUid(puid);
        account.setPuid(puid);
        AccountManager.getInstance().account = account;
    }

    @Test
    public void videoSentInAChatPlaysForTheOtherAccount() throws Exception {
        AppLifecycleManager.initInstance(RuntimeEnvironment.getApplication());
        AccountManager.createInstance(RuntimeEnvironment.getApplication(), null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        signIn("cv" + System.nanoTime());

        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lecture.mp4");
        Files.copy(Paths.get("src/test/resources/media/lecture.mp4"), video.toPath());
        AtomicReference<Result<?>> sent = new AtomicReference<>();
        // the chat's local-file send (VoiceUploadManager) uploads the file this way
        CloudUploader.getInstance().upload(Uri.fromFile(video), new UploadCallback() {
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
        DalneTiaFile1 file = (DalneTiaFile1) sent.get().getData();
        assertNotNull(file);

        signIn("cw" + System.nanoTime()); // the account it was sent to opens it: Download on its details page
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AttachmentVideoActivity.class);
        intent.putExtra("videoAttachment", DalneTiaFileUtils.toForwardAttachment(file));
        ExtendVideoPlayer player = Robolectric.buildActivity(AttachmentVideoActivity.class, intent).setup().get().player;
        // the disk hands the sender's video its play address, and the player hands it to the engine (the IJK
        // stand-in), which reads its length and plays it on the app's clock to its end
        for (long end = System.nanoTime() + 60_000_000_000L; player.getCurrentState() != ABSBaseVideoPlayer.STATE_PLAYING && System.nanoTime() < end; ) idle();
        assertEquals(ABSBaseVideoPlayer.STATE_PLAYING, player.getCurrentState());
        assertEquals(10000, player.getDuration());
        int at = player.getCurrentPositionWhenPlaying();
        for (int i = 0; i < 50; i++) idle();
        assertTrue(player.getCurrentPositionWhenPlaying() >= at + 900);
        for (long end = System.nanoTime() + 60_000_000_000L; player.getCurrentState() != ABSBaseVideoPlayer.STATE_COMPLETE && System.nanoTime() < end; ) idle();
        assertEquals(ABSBaseVideoPlayer.STATE_COMPLETE, player.getCurrentState());
    }
}
