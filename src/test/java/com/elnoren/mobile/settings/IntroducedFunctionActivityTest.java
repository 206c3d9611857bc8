/*
 * Opens the feature tour screen with the fromLast extra set and finds its tour fragment by the tag
 * newHelper. It checks that the tour's pager holds three pages and starts on the last one.
 */
package com.elnoren.mobile.settings;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.elnoren.library.app.AppLifecycleManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntroducedFunctionActivityTest {

    @Before
    public void setUp() {
        AppLifecycleManager.initInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theTourOpensOnItsLastPageWhenAskedTo() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IntroducedFunctionActivity.class)
                .putExtra("fromLast", true);
        // setup() runs the activity through resume, so by the next line the tour fragment is
        // attached and can be found by its tag.
        IntroducedFunctionActivity activity = Robolectric.buildActivity(IntroducedFunctionActivity.class, intent).setup().get();

        IntroducedFunctionActivity.NewNavigationFragment tour = (IntroducedFunctionActivity.NewNavigationFragment)
                activity.getSupportFragmentManager().findFragmentByTag("newHelper");
        assertEquals(3, tour.contentPager.getAdapter().getCount());
        // Three pages put the last one at index 2, the page fromLast is expected to open on.
        assertEquals(2, tour.contentPager.getCurrentItem());
    }
}
