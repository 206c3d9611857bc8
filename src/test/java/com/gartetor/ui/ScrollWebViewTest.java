/*
 * Checks the round trip of selected text. ScrollWebView evaluates JavaScript that calls the
 * CJSBridge interface, and when that interface's extractText is called, the text reaches the
 * listener once the main looper runs.
 */
package com.gartetor.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

@RunWith(RobolectricTestRunner.class)
public class ScrollWebViewTest {

    @Test
    public void textThePageSendsBackReachesTheExtractListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScrollWebView webView = new ScrollWebView(activity);
        activity.setContentView(webView);
        final String[] got = new String[1];
        // A one-element array captures the text delivered to the lambda.
        webView.setExtractTextListener(text -> got[0] = text);
        ChannelAdapter bridge = (ChannelAdapter) shadowOf(webView).getJavascriptInterface("CJSBridge");

        webView.extractSelectedText(null);
        assertEquals(true, shadowOf(webView).getLastEvaluatedJavascript().contains("CJSBridge.extractText(text)"));
        bridge.extractText("selected words");
        // The main looper is drained before the check, so a delivery posted to it has already run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("selected words", got[0]);
    }
}
