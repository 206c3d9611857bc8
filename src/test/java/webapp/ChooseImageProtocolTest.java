/*
 * Drives the image-choose call from start to finish inside Robolectric. The test sets up a
 * signed-in account and a web viewer, then posts the page's call through the JavaScript interface
 * the viewer registers. It clicks the album row in the chooser popup and feeds the album's result
 * back to the viewer fragment as an activity result. It then polls the WebView's last evaluated
 * script until the result call appears, and checks its shape. Each step depends on the one before:
 * the popup exists only after the main looper runs, and the album intent is recorded only after
 * the row's click is processed.
 */
package webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.PopupWindow;

import com.elnoren.gallery.AlbumResult;
import com.elnoren.gallery.AlbumSelector;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.webapp.jsprotocal.common.ChooseImageProtocol;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;

import host.MediaStoreProvider;
import host.ShadowDescriptorClose;
import study.FollowTest;

/**
 * A page asks for a picture as pages do, androidjsbridge.postNotification("CLIENT_CHOOSE_IMAGE", json): the app shows
 * its chooser (Take a photo, Choose from album), Choose from album opens the app's album, and the picture picked there
 * goes back to the page as CLIENT_CHOOSE_IMAGE_RESULT with its name, type and data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDescriptorClose.class)
public class ChooseImageProtocolTest {

    @Test
    public void aPictureChosenFromTheAlbumGoesBackToThePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.createInstance(app, null);
        Account account = new Account();
        account.setUid("54000001");
        account.setPuid("54000001");
        account.setName("webapp-ann");
        // The account is set directly on the manager rather than through a login, so the bridge's
        // handlers see a signed-in user.
        AccountManager.getInstance().account = account;
        Intent intent = new Intent(app, WebAppViewerActivity.class)
                .putExtra("url", "https://apps.example/page").putExtra("title", "Apps");
        WebAppViewerActivity viewer = Robolectric.buildActivity(WebAppViewerActivity.class, intent).setup().get();
        // The bridge object is read back from the shadow WebView under the name the fragment
        // registers, so postNotification here takes the same route a page's script would.
        WebAppViewerFragment.JsBridge bridge = (WebAppViewerFragment.JsBridge)
                shadowOf(viewer.fragment.webView).getJavascriptInterface(WebAppViewerFragment.JS_BRIDGE_NAME);

        bridge.postNotification("CLIENT_CHOOSE_IMAGE", "{\"singleImage\":true,\"allowsEditing\":false}");
        // Idling the main looper lets the handler's posted work run, so the chooser popup is
        // showing before it is looked up.
        ShadowLooper.idleMainLooper();
        PopupWindow chooser = shadowOf(app).getLatestPopupWindow();
        assertNotNull(chooser);
        assertTrue(chooser.isShowing());
        ArrayList<View> album = new ArrayList<>();
        chooser.getContentView().findViewsWithText(album, "Choose from album", View.FIND_VIEWS_WITH_TEXT);
        View row = album.get(0);
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        ShadowLooper.idleMainLooper();

        // Only the intent's existence is checked; the album screen itself is never built.
        Intent albumIntent = shadowOf(viewer).getNextStartedActivityForResult().intent;
        assertNotNull(albumIntent);
        File picture = new File(app.getExternalFilesDir(null), "photo.png");
        // Files.copy throws if photo.png already exists in that directory.
        Files.copy(Path.of("src/test/resources/start/photo.png"), picture.toPath());
        // Registers the picture with a content provider under the MediaStore authority, so the
        // protocol reads it through a content Uri as it would a gallery item.
        Uri uri = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY).add(picture);
        AlbumResult picked = new AlbumResult(); // the album's answer: the picture ticked there
        picked.setSelectedList(Collections.singletonList(uri));
        // The result goes straight to the fragment with ChooseImageProtocol's own request code, as
        // the album screen's return would carry it.
        viewer.fragment.onActivityResult(ChooseImageProtocol.REQUEST_PICK_ALBUM, Activity.RESULT_OK,
                new Intent().putExtra(AlbumSelector.EXTRA_SELECTED_RESULT, picked));
        // The answer may not be there at once, so this polls until the last evaluated script
        // mentions the result name; String.valueOf turns the null seen before any script runs into
        // text.
        FollowTest.await(() -> String.valueOf(shadowOf(viewer.fragment.webView).getLastEvaluatedJavascript()).contains("CLIENT_CHOOSE_IMAGE_RESULT"));
        String answer = shadowOf(viewer.fragment.webView).getLastEvaluatedJavascript();
        // Only the prefix, the type and the start of the data are checked; the name's value and
        // the rest of the data are not compared.
        assertTrue(answer, answer.startsWith("jsBridge.trigger('CLIENT_CHOOSE_IMAGE_RESULT', {\"files\":[{\"name\":"));
        assertTrue(answer, answer.contains("\"type\":\"image\\/jpeg\""));
        assertTrue(answer, answer.contains("\"data\":\"\\/9j\\/"));
    }
}
