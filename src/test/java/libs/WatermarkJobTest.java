/*
 * One end-to-end Robolectric test. It logs in through the real login screen, writes a blank 64×48
 * PNG, and asks the web viewer's bridge to open the watermark flow for it. The test then walks the
 * select, editor and text-entry screens, building each from the intent the previous one started
 * and passing each result back with `onActivityResult`, since Robolectric routes none. Finally it
 * reads the stored mark from the backend over HTTP by the same `resId`. A fresh `resId` per run
 * keeps marks from earlier runs from matching.
 */
package libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.EditText;

import com.elnoren.imageeditlibrary.watermark.ui.WatermarkActivity;
import com.elnoren.imageeditlibrary.watermark.ui.WatermarkSelectActivity;
import com.elnoren.imageeditlibrary.watermark.ui.WatermarkTextEditActivity;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.account.LoginActivity;
import com.elnoren.mobile.study.account.StudyCertificationDelegate;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.study.account.AccountManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import study.FollowTest;

/** A page's file gets a text watermark (CLIENT_OPEN_WATERMARK): Text watermark, the words typed, OK; the server keeps it as the file's mark. */
@RunWith(RobolectricTestRunner.class)
public class WatermarkJobTest {

    /**
     * Adds an assertion after `FollowTest.await`, so a condition still false when it returns fails
     * with "timed out".
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        FollowTest.await(done);
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void aTextWatermarkTypedOnAPagesPictureIsKeptAsThatFilesMark() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        // Cleared before `createInstanceWith`, so that no account manager left by an earlier test
        // in the same process stays in place in place of the one built here with the study
        // certification delegate.
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new StudyCertificationDelegate(app), null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText("libs-wanda");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        // Logging in is asynchronous, so the next line waits until the manager no longer reports a
        // guest.
        login.findViewById(R.id.btn_login).performClick();
        await(() -> !manager.isGuest());

        File picture = new File(app.getFilesDir(), "lecture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A blank ARGB bitmap of the size given to the page below; the quality value 100 has
            // no effect for PNG, which is lossless.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // `System.nanoTime` makes the id unique per run; the same id is used in the backend query
        // at the end.
        String resId = "res-" + System.nanoTime();
        Intent page = new Intent(app, WebAppViewerActivity.class).putExtra("url", "https://apps.example/page").putExtra("title", "Apps");
        WebAppViewerActivity viewer = Robolectric.buildActivity(WebAppViewerActivity.class, page).setup().get();
        WebAppViewerFragment.JsBridge bridge = (WebAppViewerFragment.JsBridge)
                shadowOf(viewer.fragment.webView).getJavascriptInterface(WebAppViewerFragment.JS_BRIDGE_NAME);
        // The JSON carries the file's absolute path and the same 64×48 size as the bitmap.
        bridge.postNotification("CLIENT_OPEN_WATERMARK", "{\"url\":\"" + picture.getAbsolutePath() + "\",\"width\":64,\"height\":48,"
                + "\"resId\":\"" + resId + "\",\"objectId\":\"obj-1\",\"suffix\":\"png\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // The watermark picker is started with `startActivity`, not for a result, so the plain
        // queue is read.
        Intent opened = shadowOf(viewer).getNextStartedActivity();
        assertEquals(WatermarkSelectActivity.class.getName(), opened.getComponent().getClassName());

        // Granted before the select screen is set up, so the permission is already held when it
        // asks.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE); // the storage request, allowed
        WatermarkSelectActivity select = Robolectric.buildActivity(WatermarkSelectActivity.class, opened).setup().get();
        select.findViewById(R.id.tv_text).performClick(); // Text watermark
        // The request code is kept so the editor's result can be returned to the select screen
        // later.
        ShadowActivity.IntentForResult toEditor = shadowOf(select).getNextStartedActivityForResult();
        ActivityController<WatermarkActivity> editorScreen = Robolectric.buildActivity(WatermarkActivity.class, toEditor.intent).setup();
        WatermarkActivity editor = editorScreen.get();
        // The editor opens the text-entry screen by itself after setup, asynchronously, so the
        // test waits for that start.
        await(() -> shadowOf(editor).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult toText = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(WatermarkTextEditActivity.class.getName(), toText.intent.getComponent().getClassName());

        WatermarkTextEditActivity words = Robolectric.buildActivity(WatermarkTextEditActivity.class, toText.intent).setup().get();
        ((EditText) words.findViewById(R.id.et_input)).setText("Class 3 only");
        // OK sets the typed words as the result and finishes the text-entry screen, which the next
        // line checks.
        words.findViewById(R.id.iv_ok).performClick();
        assertTrue(words.isFinishing());
        // Returns the typed words to the editor under the request code the editor used.
        editor.onActivityResult(toText.requestCode, shadowOf(words).getResultCode(), shadowOf(words).getResultIntent());

        editor.findViewById(R.id.iv_ok).performClick(); // the panel's OK saves the mark
        assertTrue(editor.findViewById(R.id.main_image).getHeight() > 0); // the page shows above the panel
        // Saving finishes the editor only after its work completes, so the test waits for that.
        await(editor::isFinishing);
        editorScreen.pause().stop().destroy(); // closed, it ends as a device ends it
        // The editor's result goes back to the select screen, which then finishes.
        select.onActivityResult(toEditor.requestCode, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertTrue(select.isFinishing());

        // The backend is queried by resId and objectId; its JSON `content` field must hold the
        // typed words.
        try (InputStream in = new URL("http://backend.local/watermark?resId=" + resId + "&objectId=obj-1").openStream()) {
            JsonObject mark = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            assertEquals("Class 3 only", mark.get("content").getAsString());
        }
    }
}

