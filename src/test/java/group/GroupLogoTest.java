/*
 * A Robolectric test that follows a group logo from the album to the server. It signs a new user
 * in, grants storage permissions, copies a PNG into the public Downloads folder and registers it
 * with a MediaStore provider. It then walks CreateNewGroupActivity's logo popup, AlbumActivity and
 * CxCropImageActivity, handing each page's result back to the page that started it with
 * receiveResult. Next and the settings page's OK make the group, and the logo URL on the
 * completion page is downloaded and compared byte for byte with the cropped file.
 * ShadowDescriptorClose is installed as a shadow for the whole class.
 */
package group;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.CreateNewGroupActivity;
import com.elnoren.mobile.group.ui.CreateNewGroupCompleteActivity;
import com.elnoren.mobile.group.ui.CreateNewGroupSettingActivity;
import com.elnoren.mobile.group.ui.CxCropImageActivity;
import com.elnoren.mobile.study.account.LoginActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.AppLoginFlow;

import host.MediaStoreProvider;
import host.ShadowDescriptorClose;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import study.FollowTest;

/** New group's logo: the album's picture, cropped, is sent with the group, and the server serves it as the group's logo. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDescriptorClose.class)
public class GroupLogoTest {

    @Test
    public void theLogoPickedInTheAlbumIsKeptWithTheGroup() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        // Clearing the static instance makes the next line build a fresh manager, so an account
        // left by an earlier test cannot satisfy the sign-in wait.
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new AppLoginFlow(app), null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText("group-lola");
        ((EditText) login.findViewById(R.id.et_password)).setText("pw-group-lola");
        login.findViewById(R.id.btn_login).performClick();
        FollowTest.await(() -> "group-lola".equals(manager.getAccount().getUname()));
        // The album and the file copy read and write shared storage, so both permissions are
        // granted up front.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The album reads pictures through the MediaStore authority; this provider answers it, and
        // add makes the copied photo one of its entries.
        MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "photo.png");
        photo.getParentFile().mkdirs();
        // Files.copy throws if photo.png already exists in the Downloads folder.
        Files.copy(new File("src/test/resources/start/photo.png").toPath(), photo.toPath());
        media.add(photo);

        CreateNewGroupActivity create = Robolectric.buildActivity(CreateNewGroupActivity.class).setup().get();
        EditText name = create.findViewById(R.id.group_name);
        name.requestFocus(); // the user's tap in the field to type the name
        // The shadow's current focus is set as well, so the activity reports the name field as
        // focused.
        shadowOf(create).setCurrentFocus(name);
        name.setText("Painters");
        // The logo tap opens a popup window, and its choose_pick item starts the album for a
        // result.
        create.findViewById(R.id.group_ivater).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.choose_pick).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(create).getNextStartedActivityForResult();
        assertEquals(AlbumActivity.class.getName(), pick.intent.getComponent().getClassName());

        // the album lists the picture; a tap on it opens the crop page
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, pick.intent).setup().get();
        View thumb = null;
        // Polls for up to 60 seconds for the first thumbnail, since the album fills its list after
        // setup.
        for (long end = System.nanoTime() + 60_000_000_000L; (thumb = album.findViewById(R.id.iv_thumb)) == null && System.nanoTime() < end; ) GroupPageTest.idle();
        thumb.performClick();
        ShadowActivity.IntentForResult crop = null;
        // The crop page may start only after the tap's work has run, so the for-result queue is
        // polled the same way.
        for (long end = System.nanoTime() + 60_000_000_000L; (crop = shadowOf(album).getNextStartedActivityForResult()) == null && System.nanoTime() < end; ) GroupPageTest.idle();
        CxCropImageActivity cropPage = Robolectric.buildActivity(CxCropImageActivity.class, crop.intent).setup().get();
        // Waits until the crop view has an image rectangle, meaning the picture is loaded, before
        // pressing OK.
        FollowTest.await(() -> cropPage.cropImageView.getWholeImageRect() != null);
        cropPage.toolbar.getRightAction().performClick();
        FollowTest.await(() -> cropPage.isFinishing());
        // The crop result is handed to the album by hand, then the looper idles so the album can
        // set its own result from it.
        shadowOf(album).receiveResult(crop.intent, shadowOf(cropPage).getResultCode(), shadowOf(cropPage).getResultIntent());
        GroupPageTest.idle();
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        shadowOf(create).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(album).getResultIntent());
        // The album's result sets groupAvatarPath; the file at that path is what the downloaded
        // logo is compared with.
        assertNotNull(create.groupAvatarPath);

        // Next, then the settings page's OK make the group with it
        create.actionClickListener.onActionClick(null, create.rightAction);
        Intent next = shadowOf(create).getNextStartedActivity();
        CreateNewGroupSettingActivity settings = Robolectric.buildActivity(CreateNewGroupSettingActivity.class, next).setup().get();
        // The started-activity queue is shared by all activities, so earlier starts are dropped
        // first and the peek below sees only what the settings page starts.
        shadowOf(app).clearNextStartedActivities();
        settings.toolbarActionListener.onActionClick(settings.titleBar, settings.titleBar.getRightAction());
        FollowTest.await(() -> shadowOf(settings).peekNextStartedActivity() != null);
        Intent made = shadowOf(settings).getNextStartedActivity();
        CreateNewGroupCompleteActivity page = Robolectric.buildActivity(CreateNewGroupCompleteActivity.class, made).setup().get();
        // Waits for the completion page to hold its group before reading the logo.
        FollowTest.await(() -> page.group != null);
        String logo = page.group.getLogo_img().getImgUrl();
        assertFalse(logo.isEmpty());
        // Downloads the logo from its URL and expects exactly the bytes of the cropped file.
        try (InputStream in = new URL(logo).openStream()) {
            assertArrayEquals(Files.readAllBytes(new File(create.groupAvatarPath).toPath()), in.readAllBytes());
        }
    }
}
