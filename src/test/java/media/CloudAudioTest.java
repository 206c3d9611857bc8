package media;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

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
import java.nio.file.Files;
import java.nio.file.Paths;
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

/** An audio file uploaded to the cloud disk, played from its details page: the disk's audio player gets its address and hands it to the device's player. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowServiceBinding.class)
public class CloudAudioTest {

    private static void idle() throws InterruptedException {
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        Thread.sleep(20);
    }

    @Test
    public void uploadedAudioReachesThePlayer() throws Exception {
        DalneTiaManager.instance = null; // one per process: an earlier test's would keep its own application
        AppLifecycleManager.initInstance(RuntimeEnvironment.getApplication());
        AccountManager.createInstance(RuntimeEnvironment.getApplication(), null);
        Account account = new Account();
        String puid = String.valueOf(System.nanoTime());
        account.setUid(puid);
        account.setPuid(puid);
        AccountManager.getInstance().account = account;

        File audio = new File(RuntimeEnvironment.getApplication().getCacheDir(), "talk.wav");
        Files.copy(Paths.get("src/test/resources/media/talk.wav"), audio.toPath());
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
        for (int i = 0; i < 400 && sent.get() == null; i++) idle();
        DalneTiaFile1 file = (DalneTiaFile1) sent.get().getData();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudDetailsActivity.class);
        intent.putExtra("cloudFile", file);
        CloudDetailsActivity details = Robolectric.buildActivity(CloudDetailsActivity.class, intent).setup().get();
        View download = details.findViewById(R.id.tv_down);
        for (int i = 0; i < 400 && !download.isShown(); i++) idle();
        assertTrue(download.isShown());

        // the player asks the disk for the play address and hands it to the device's player, which can't play it here
        download.performClick();
        for (int i = 0; i < 400 && !ShadowToast.showedCustomToast("what: 1 extra: -1010", R.id.cx_widget_toast_text_view); i++) idle();
        assertTrue(ShadowToast.showedCustomToast("what: 1 extra: -1010", R.id.cx_widget_toast_text_view));
    }
}
