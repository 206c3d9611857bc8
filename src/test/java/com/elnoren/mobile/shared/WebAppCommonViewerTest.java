/*
 * Opens a web page the way the app does, through WebViewerLauncher, catches the intent that this
 * starts and builds the viewer activity from it. The test then checks the fragment's toolbar title
 * and the URL its WebView loaded, and shows that back on the first page closes the activity. The
 * account manager must exist before the viewer is set up.
 */
package com.elnoren.mobile.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.elnoren.mobile.util.WebViewerLauncher;
import com.elnoren.study.account.AccountManager;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebAppCommonViewerTest {

    /** A page opened as the app opens its web pages (WebViewerLauncher): titled toolbar, the page loaded, back leaves. */
    @Test
    public void opensThePageUnderItsTitleAndBackLeavesAtTheFirstPage() {
        // The account manager is created before the viewer starts.
        AccountManager.createInstance(RuntimeEnvironment.getApplication(), null);
        WebViewerLauncher.openUrlWithTitle(RuntimeEnvironment.getApplication(), "Course notice",
                "https://mobile.example/notice/1");
        // Robolectric records started activities instead of launching them; the recorded intent is
        // checked and then used to build the real activity.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebAppCommonViewer.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so the fragment and its
        // views exist when it returns.
        WebAppCommonViewer activity = Robolectric.buildActivity(WebAppCommonViewer.class, intent).setup().get();

        assertTrue(activity.fragment instanceof WebAppCommonViewerFragment);
        assertEquals(View.VISIBLE, activity.fragment.toolbar.getVisibility());
        assertEquals("Course notice", activity.fragment.toolbar.getTitleView().getText().toString());
        // The shadow WebView keeps the last URL passed to it, which must be the one given to the
        // launcher.
        assertEquals("https://mobile.example/notice/1", shadowOf(activity.fragment.webView).getLastLoadedUrl());

        // With no page to go back to, back closes the screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
