/*
 * Builds the new-version guide screen with Robolectric, pages it to its last page and taps the
 * enter view. The test checks that the guide has four pages, that the enter view is hidden until
 * the last page, and that tapping it starts the main tabs and finishes the guide. It also checks
 * that the guide manager no longer asks for the guide afterwards.
 */
package com.elnoren.mobile.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.main.CoverGuideManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewVersionGuidePageActivityTest {

    @Before
    public void setUp() {
        // Runs before any activity is built, so each test starts with the lifecycle manager set up
        // on the test application.
        AppLifecycleManager.initInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theLastGuidePageLeadsToTheMainTabs() {
        NewVersionGuidePageActivity activity = Robolectric.buildActivity(NewVersionGuidePageActivity.class).setup().get();
        View enter = activity.findViewById(R.id.ivBack);
        // Four pages put the last one at index 3, which setCurrentItem(3) selects below.
        assertEquals(4, activity.viewPager.getAdapter().getCount());
        assertEquals(View.GONE, enter.getVisibility());

        activity.viewPager.setCurrentItem(3);
        assertEquals(View.VISIBLE, enter.getVisibility());
        enter.performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertFalse(CoverGuideManager.getInstance().shouldShowNewVersionGuidePager());
    }
}
