/*
 * Checks that the gallery switch in general settings makes a photo from the app's camera land in
 * the device's media store. A fresh account is installed, MediaStoreProvider is registered under
 * the MediaStore authority so gallery queries are answered in the test, and the camera permission
 * is granted. The flow then goes from the switch to the profile's avatar popup, JCameraActivity
 * and CxCropImageActivity; the camera and crop screens are each built from the intent their caller
 * started for result. The gallery is counted after the crop finishes and again after its result
 * reaches the camera, so the photo must appear only at that second point.
 */
package mobilecore;

import static mobilecore.SettingsJobsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.CxCropImageActivity;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.mine.GeneralSettingsActivity;
import com.elnoren.study.mine.MyInfoEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import host.MediaStoreProvider;
import host.ShadowDescriptorClose;

/**
 * General settings' Save pictures I take to the gallery: with it on, a photo taken with the app's own camera (here the
 * avatar's Take a photo, cropped) is also put in the phone's gallery, where the app's album lists it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDescriptorClose.class)
public class SavePicturesJobTest {

    /**
     * Searches the view tree depth-first, children in index order, and returns the first TextView
     * whose whole text equals the given words, or null if none does.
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

    /** A tap on the words: the view itself or the row holding them, whichever listens. */
    private static void tap(View v) {
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    private static int picturesInGallery(Application app) {
        // Counts the rows of the external images table; try-with-resources closes the cursor.
        try (Cursor c = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void aPhotoTakenWithTheSwitchOnIsPutInTheGallery() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.createInstance(app, null);
        Account account = new Account();
        String uid = String.valueOf(69000000 + (int) (Math.random() * 100000));
        account.setUid(uid);
        account.setPuid(uid);
        account.setName("Ann Lee");
        AccountManager.getInstance().account = account;
        // The provider is registered before any screen runs, so the camera's gallery insert goes
        // to it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA); // allowed when the camera asked before

        GeneralSettingsActivity settings = Robolectric.buildActivity(GeneralSettingsActivity.class).setup().get();
        // One click must leave the switch on, so the test relies on it being off for a fresh
        // account.
        settings.findViewById(R.id.sw_image).performClick();
        assertTrue(settings.mSwImage.isChecked());

        MyInfoEditActivity profile = Robolectric.buildActivity(MyInfoEditActivity.class).setup().get();
        // Idling runs the work the profile screen posted during setup before the avatar is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        profile.findViewById(R.id.iv_avatar).performClick();
        View menu = shadowOf(app).getLatestPopupWindow().getContentView();
        // The menu is measured at exactly 480 wide and up to 800 high, then laid out at its
        // measured height. Without this, its list has no child rows and withText would return
        // null.
        menu.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        menu.layout(0, 0, 480, menu.getMeasuredHeight()); // its rows are a list, laid out when shown
        tap(withText(menu, "Take a photo"));
        ShadowActivity.IntentForResult toCamera = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(JCameraActivity.class.getName(), toCamera.intent.getComponent().getClassName());

        JCameraActivity camera = Robolectric.buildActivity(JCameraActivity.class, toCamera.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        tap(withText(camera.getWindow().getDecorView(), "Shoot"));
        await(() -> shadowOf(camera).peekNextStartedActivityForResult() != null); // the photo is saved first, then cropped
        ShadowActivity.IntentForResult toCrop = shadowOf(camera).getNextStartedActivityForResult();
        CxCropImageActivity crop = Robolectric.buildActivity(CxCropImageActivity.class, toCrop.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> crop.cropImageView.getCropRect() != null); // the photo is loaded into the crop frame
        // The toolbar's right action confirms the crop.
        crop.toolbar.getRightAction().performClick();
        await(crop::isFinishing);
        // The crop has finished, but its result hasn't reached the camera yet, so nothing may be
        // in the gallery.
        assertEquals(0, picturesInGallery(app));
        // Robolectric doesn't pass results between activities on its own, so the crop's result
        // code and intent are handed to the camera here.
        shadowOf(camera).receiveResult(toCrop.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        await(camera::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        assertEquals(1, picturesInGallery(app));
    }
}
