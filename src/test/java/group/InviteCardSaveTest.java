/*
 * Signs in, makes a group from the settings screen, and presses Save to album on the finished
 * group's page. The saved card must then show up in the album that New group opens when choosing a
 * logo. A test MediaStoreProvider is registered under the media store's authority so the save and
 * the album read go through it, with storage permissions granted beforehand.
 */
package group;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.EditText;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.CreateNewGroupActivity;
import com.elnoren.mobile.group.ui.CreateNewGroupCompleteActivity;
import com.elnoren.mobile.group.ui.CreateNewGroupSettingActivity;
import com.elnoren.mobile.study.account.LoginActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.AppLoginFlow;

import host.MediaStoreProvider;
import host.ShadowDescriptorClose;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import study.FollowTest;

/** A new group's page: Save to album saves its invite card as a picture, which the app's album then lists. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDescriptorClose.class)
public class InviteCardSaveTest {

    @Test
    public void theSavedInviteCardIsInTheAlbum() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.instance = null;
        // The account manager is rebuilt for this test, so the sign-in below decides whose
        // requests these are.
        AccountManager manager = AccountManager.createInstanceWith(app, new AppLoginFlow(app), null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText("group-cara");
        ((EditText) login.findViewById(R.id.et_password)).setText("pw-group-cara");
        login.findViewById(R.id.btn_login).performClick();
        FollowTest.await(() -> "group-cara".equals(manager.getAccount().getUname()));
        // Both storage permissions are granted so neither saving nor the album stops on a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Registers MediaStoreProvider under MediaStore.AUTHORITY so media-store queries and
        // inserts in this test reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);

        CreateNewGroupSettingActivity.Params params = new CreateNewGroupSettingActivity.Params();
        params.groupName = "Sculptors";
        Intent intent = new Intent(app, CreateNewGroupSettingActivity.class).putExtra("params", params);
        CreateNewGroupSettingActivity settings = Robolectric.buildActivity(CreateNewGroupSettingActivity.class, intent).setup().get();
        // Calls the toolbar listener directly with the right action, as a tap on OK would, which
        // starts making the group.
        settings.toolbarActionListener.onActionClick(settings.titleBar, settings.titleBar.getRightAction());
        // Waits until the settings screen has started its next screen, which carries the new
        // group.
        FollowTest.await(() -> shadowOf(settings).peekNextStartedActivity() != null);
        CreateNewGroupCompleteActivity page = Robolectric.buildActivity(CreateNewGroupCompleteActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        // The validity text is filled in only after the page has loaded the group, so Save is
        // pressed on a loaded page.
        FollowTest.await(() -> page.effectiveTimeText.getText().length() != 0);
        page.findViewById(R.id.btn_save_album).performClick();
        String saved = app.getString(R.string.preview_image_save);
        FollowTest.await(() -> ShadowToast.showedCustomToast(saved, R.id.cx_widget_toast_text_view));
        // Repeats the check as an assertion, so the test fails here if the toast never showed.
        assertTrue(ShadowToast.showedCustomToast(saved, R.id.cx_widget_toast_text_view));

        // the album New group opens for a logo lists the saved card
        CreateNewGroupActivity create = Robolectric.buildActivity(CreateNewGroupActivity.class).setup().get();
        shadowOf(create).setCurrentFocus(create.findViewById(R.id.group_name));
        // Tapping the logo opens a popup whose pick entry starts the album for a result.
        create.findViewById(R.id.group_ivater).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.choose_pick).performClick();
        Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, pick).setup().get();
        // Waits until the album has a thumbnail, which the saved card supplies in this test.
        FollowTest.await(() -> album.findViewById(R.id.iv_thumb) != null);
        assertNotNull(album.findViewById(R.id.iv_thumb));
    }
}
