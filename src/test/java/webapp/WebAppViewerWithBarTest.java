/*
 * Builds WebAppViewerWithBarActivity under Robolectric from an Intent, with or without the url and
 * title extras, and checks what its fragment loads and shows. The first test reads the fragment's
 * WebView, toolbar and root view through their fields. It then plays the page-finished callback by
 * hand, because Robolectric's WebView fetches nothing, and idles the main looper before it checks
 * the bottom bar again. AppLifecycleManager must be initialised before each activity is built, and
 * the @Before method does this.
 */
package webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.ui.WebAppViewerWithBarActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerWithBarFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WebAppViewerWithBarTest {

    @Before
    public void init() {
        AppLifecycleManager.initInstance(RuntimeEnvironment.getApplication()); // the application does this at start
    }

    /** A page opened by its url and title: loaded under its title, the bottom bar shows once it has loaded, back leaves. */
    @Test
    public void opensThePageAndShowsTheBarOnceLoaded() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebAppViewerWithBarActivity.class)
                .putExtra("url", "https://news.example/article/7").putExtra("title", "Article");
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // fragment and its views exist when the lines below read them.
        WebAppViewerWithBarActivity activity = Robolectric.buildActivity(WebAppViewerWithBarActivity.class, intent).setup().get();
        WebAppViewerWithBarFragment fragment = activity.fragment;
        WebView webView = fragment.webView;
        assertEquals("https://news.example/article/7", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Article", fragment.toolbar.getTitleView().getText().toString());
        View bar = fragment.rootView.findViewById(R.id.bottom_bar);
        assertEquals(View.GONE, bar.getVisibility());

        // This calls the WebViewClient that the fragment registered, as if the page had loaded.
        // Robolectric's main looper runs posted tasks only when it is idled, so idling it lets any
        // work posted from onPageFinished run before the visibility check.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://news.example/article/7");
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, bar.getVisibility());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Without a url nothing is opened: the screen stays empty. */
    @Test
    public void withoutAUrlNoPageIsOpened() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebAppViewerWithBarActivity.class);
        WebAppViewerWithBarActivity activity = Robolectric.buildActivity(WebAppViewerWithBarActivity.class, intent).setup().get();
        assertEquals(null, activity.fragment);
    }
}
