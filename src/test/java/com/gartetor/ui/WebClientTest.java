/*
 * Checks WebClient's builder. create installs the given view client on the WebView and hands one
 * forwarder to both clients. openUrl loads a URL with extra headers, and callbackToJs evaluates a
 * jsBridge.trigger call.
 */
package com.gartetor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import app.webview2.ChromeClientBase;
import app.webview2.UploadChromeClient;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebClientTest {

    @Test
    public void opensPageAndTellsItsJsBridge() {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        ChromeClientBase viewClient = new ChromeClientBase();
        UploadChromeClient chromeClient = new UploadChromeClient();
        WebClient client = WebClient.with(webView).setWebViewClient(viewClient).setWebChromeClient(chromeClient).create();
        ShadowWebView shadow = shadowOf(webView);
        assertSame(viewClient, shadow.getWebViewClient());
        // Both clients hold the same forwarder object, so callbacks from either one go through a
        // single path.
        assertSame(client.forwarder, viewClient.webClientCallback);
        assertSame(client.forwarder, chromeClient.webClientCallback);

        // The shadow keeps the loaded URL and the extra headers, so only those two are checked,
        // not the "A" argument.
        client.openUrl("file:///android_asset/a.html", "A", Collections.singletonMap("Referer", "file:///start"));
        assertEquals("file:///android_asset/a.html", shadow.getLastLoadedUrl());
        assertEquals("file:///start", shadow.getLastAdditionalHttpHeaders().get("Referer"));

        client.callbackToJs("CLIENT_REFRESH_EVENT", "{\"id\":3}");
        assertEquals("jsBridge.trigger('CLIENT_REFRESH_EVENT', {\"id\":3})", shadow.getLastEvaluatedJavascript());
        // With no data argument, the trigger gets {} as its second argument.
        client.callbackToJs("CLIENT_EXIT_LEVEL");
        assertEquals("jsBridge.trigger('CLIENT_EXIT_LEVEL', {})", shadow.getLastEvaluatedJavascript());
    }
}
