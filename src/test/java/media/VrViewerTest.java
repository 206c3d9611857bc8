/*
 * Drives a page's VR call end to end inside Robolectric. The web viewer activity is built on a
 * page intent, and the bridge it registered on its WebView is called as the page would call it.
 * The intent the viewer then starts is built into a real VrActivity, whose VrFragment is polled
 * until its picture list fills; the list's size and order and the title are then checked. The main
 * looper is idled after each step because the bridge call and the loading post work to it.
 */
package media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.vr.VrActivity;
import com.elnoren.mobile.vr.VrFragment;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A web page's VR call (CLIENT_VR_COMPONENT) opens the VR viewer on the page's pictures. */
@RunWith(RobolectricTestRunner.class)
public class VrViewerTest {

    @Test
    public void thePagesVrCallOpensTheViewerOnItsPictures() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Set up before any of the app's activities is built below.
        AppLifecycleManager.initInstance(app);
        Intent page = new Intent(app, WebAppViewerActivity.class).putExtra("url", "https://apps.example/campus").putExtra("title", "Campus");
        WebAppViewerActivity viewer = Robolectric.buildActivity(WebAppViewerActivity.class, page).setup().get();
        // The bridge is looked up by the same constant the fragment registers it under, so the
        // test reaches exactly the object the page would call.
        WebAppViewerFragment.JsBridge bridge = (WebAppViewerFragment.JsBridge)
                shadowOf(viewer.fragment.webView).getJavascriptInterface(WebAppViewerFragment.JS_BRIDGE_NAME);
        // The payload holds two pictures, ids 5 and 6, in that order, so the asserts below expect
        // a size of 2 with hall.jpg first.
        bridge.postNotification("CLIENT_VR_COMPONENT", "{\"result\":1,\"data\":{\"list\":["
                + "{\"id\":5,\"cataid\":2,\"imgUrl\":\"https://apps.example/hall.jpg\",\"areas\":[]},"
                + "{\"id\":6,\"cataid\":2,\"imgUrl\":\"https://apps.example/library.jpg\",\"areas\":[]}]}}");
        // Runs the posted work so that the activity start is recorded before
        // getNextStartedActivity reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(viewer).getNextStartedActivity();
        assertEquals(VrActivity.class.getName(), opened.getComponent().getClassName());

        VrActivity vr = Robolectric.buildActivity(VrActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        VrFragment fragment = null;
        for (Fragment f : vr.getSupportFragmentManager().getFragments()) {
            // Keeps the last VrFragment found; if there is none, fragment stays null and the wait
            // below throws a NullPointerException.
            if (f instanceof VrFragment) fragment = (VrFragment) f;
        }
        // Waits up to 60 seconds of wall time (60_000_000_000 ns), sleeping 20 ms and idling the
        // looper on each turn, because idling alone doesn't fill the list. On timeout the loop
        // just ends, and the size assert below reports the failure.
        for (long end = System.nanoTime() + 60_000_000_000L; fragment.picList.isEmpty() && System.nanoTime() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, fragment.picList.size());
        assertEquals("https://apps.example/hall.jpg", fragment.picList.get(0).getImgUrl());
        // Only requires a non-empty title, not any particular text.
        assertTrue(((TextView) vr.findViewById(R.id.tvTitle)).getText().length() > 0);
    }
}
