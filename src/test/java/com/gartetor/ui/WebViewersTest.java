/*
 * Opens three web screens from intents and checks that each one loads its "url" extra. WebViewer
 * and WebBrowser finish on back, while TitledWebViewer and WebBrowser show the "title" extra in
 * tvTitle. TitledWebViewer also keeps its error view hidden until its forwarder reports a load
 * error.
 */
package com.gartetor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.gartetor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewersTest {

    @Test
    public void webViewerOpensItsUrlAndBackCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewer.class)
                .putExtra("url", "https://m.app.example/borrow");
        WebViewer viewer = Robolectric.buildActivity(WebViewer.class, intent).setup().get();
        // The shadow records the URL passed to loadUrl, so no network is touched.
        assertEquals("https://m.app.example/borrow", shadowOf(viewer.webView).getLastLoadedUrl());
        // One back press finishes the viewer after its first page load.
        viewer.onBackPressed();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void titledViewerShowsTitleAndErrors() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TitledWebViewer.class)
                .putExtra("url", "https://m.app.example/app").putExtra("title", "Library");
        TitledWebViewer viewer = Robolectric.buildActivity(TitledWebViewer.class, intent).setup().get();
        assertEquals("Library", ((TextView) viewer.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("https://m.app.example/app", shadowOf(viewer.webClient.getWebView()).getLastLoadedUrl());
        assertEquals(View.GONE, viewer.errorView.getVisibility());
        // -2 is WebViewClient.ERROR_HOST_LOOKUP; reporting it through the client's forwarder makes
        // the error view visible.
        viewer.webClient.forwarder.onReceivedError(viewer.webClient.getWebView(), -2, "offline", "https://m.app.example/app");
        assertEquals(View.VISIBLE, viewer.errorView.getVisibility());
    }
    @Test
    public void webBrowserShowsTitleLoadsUrlAndBackCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebBrowser.class)
                .putExtra("url", "https://m.app.example/news").putExtra("title", "News");
        WebBrowser browser = Robolectric.buildActivity(WebBrowser.class, intent).setup().get();
        assertEquals("News", ((TextView) browser.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("https://m.app.example/news",
                shadowOf((android.webkit.WebView) browser.findViewById(R.id.webview)).getLastLoadedUrl());
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
    }
}
