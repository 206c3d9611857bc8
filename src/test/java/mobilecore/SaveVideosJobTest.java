/*
 * Checks that the video switch in general settings makes a clip recorded with the app's camera
 * land in the media store's video table. The camera is reached through a notice's reply editor, so
 * the test first creates two accounts with FollowByQrCodeJobTest.signIn. The second account sends
 * a notice addressed to the first, and the first account is then signed in again so its inbox
 * holds the notice. Gallery queries go to MediaStoreProvider, a sample clip is put in the public
 * Downloads folder, and camera and audio permissions are granted. Recording is a long click on the
 * shutter followed by a lifted touch.
 */
package mobilecore;

import static mobilecore.SettingsJobsTest.await;
import static mobilecore.FollowByQrCodeJobTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.notify.persistence.NoticeRepository;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.elnoren.mobile.notify.ui.NoticeReplyEditorActivity;
import com.elnoren.mobile.study.account.StudyCertificationDelegate;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.mine.GeneralSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import host.MediaStoreProvider;
import host.ShadowDescriptorClose;

/**
 * General settings' Save videos I take to the gallery: with it on, a video recorded with the app's own camera (the
 * shutter held) is also put in the phone's gallery. The camera that records is a reply's (its Take photo); a notice's
 * reply editor opens it here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDescriptorClose.class)
public class SaveVideosJobTest {

    /**
     * Returns the first TextView, depth-first in child order, whose whole text equals the given
     * words, or null.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static int videosInGallery(Application app) {
        // Counts the rows of the external video table; the cursor is closed by try-with-resources.
        try (Cursor c = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void aVideoRecordedWithTheSwitchOnIsPutInTheGallery() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        // Clears any account manager left from an earlier test before a new one is created with
        // the certification delegate.
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new StudyCertificationDelegate(app), null);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        File download = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // mkdirs creates Downloads when it is missing. REPLACE_EXISTING lets the copy overwrite a
        // clip already in place instead of throwing.
        download.mkdirs();
        Files.copy(Paths.get("src/test/resources/media/lecture.mp4"), new File(download, "lecture.mp4").toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO); // allowed when asked before

        // a notice to reply to, sent as NoticeReplyJobTest sends one (no run can: the editor is a web page)
        String vera = signIn(manager, "video-vera");
        signIn(manager, "video-vic");
        Map<String, String> form = new HashMap<>();
        form.put("title", "Lab film");
        form.put("content", "Send a clip of the experiment.");
        form.put("topuids", vera);
        // A one-element array lets the lambda record the outcome. The |= keeps it true once any
        // successful result arrives, and observeForever needs no lifecycle owner.
        boolean[] sent = new boolean[1];
        NoticeRepository.getInstance().addNotice(form).observeForever(r -> sent[0] |= r != null && r.isSuccess());
        await(() -> sent[0]);
        // Signing the recipient in again makes the inbox below show the notice it was sent.
        signIn(manager, "video-vera");

        GeneralSettingsActivity settings = Robolectric.buildActivity(GeneralSettingsActivity.class).setup().get();
        settings.findViewById(R.id.sw_video).performClick();
        assertTrue(settings.mSwVideo.isChecked());

        NoticeListActivity inbox = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        ListView notices = inbox.findViewById(R.id.listView);
        // The wait needs more than one notice before the first row is opened.
        await(() -> notices.getAdapter().getCount() > 1);
        notices.performItemClick(notices.getChildAt(0), 0, 0);
        NoticeBodyActivity body = Robolectric.buildActivity(NoticeBodyActivity.class, shadowOf(inbox).getNextStartedActivity()).setup().get();
        // The reply button is used only after the notice has loaded.
        await(() -> body.fragment.notice != null);
        body.fragment.replyButton.performClick();
        Intent toEditor = shadowOf(body).getNextStartedActivityForResult().intent;
        NoticeReplyEditorActivity editor = Robolectric.buildActivity(NoticeReplyEditorActivity.class, toEditor).setup().visible().get();
        editor.findViewById(R.id.btnSelectImage).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the tool panel shows after the keyboard is down
        GridView tools = editor.findViewById(R.id.gv_operation);
        for (int i = 0; i < tools.getChildCount(); i++) {
            // Every grid cell holding the words is clicked, with its index as both position and
            // id.
            if (withText(tools.getChildAt(i), "Take photo") != null) tools.performItemClick(tools.getChildAt(i), i, i);
        }
        Intent toCamera = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(JCameraActivity.class.getName(), toCamera.getComponent().getClassName());

        JCameraActivity camera = Robolectric.buildActivity(JCameraActivity.class, toCamera).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        View shutter = withText(camera.getWindow().getDecorView(), "Shoot");
        shutter.performLongClick(); // held: it records
        // Two seconds of main-looper time pass while the shutter is held, so the recording runs
        // over that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        long t = SystemClock.uptimeMillis();
        // A touch-up at (1, 1), with down and event time both now, ends the press and with it the
        // recording.
        shutter.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        await(camera::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        // The wait needs exactly one video in the gallery table after the camera has finished with
        // RESULT_OK.
        await(() -> videosInGallery(app) == 1);
        assertEquals(1, videosInGallery(app));
    }
}
