/*
 * Opens MainTabActivity with the tag extra "tabHome", then clicks the third tab. It checks that
 * the activity and MainTabChangeManager both record "tabNote" and that the new page is visible.
 * The home page must be hidden, and the page class must match TAB_PAGES[2].
 */
package com.elnoren.mobile.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

    /**
     * Runs before each test, so the lifecycle manager exists before the activity is built.
     */
    @Before
    public void setUp() {
        // what AppApplication.onCreate does first
        AppLifecycleManager.initInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aTabShowsItsPage() {
        // the tab chosen last stays for the process; the intent names the one to open
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class).putExtra("tag", "tabHome");
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class, intent).setup().get();
        // isActive reports true while the created activity is alive.
        assertTrue(MainTabActivity.isActive());
        assertEquals("tabHome", activity.currentTabId);

        // rb_tab03 is the third tab button, matching TAB_PAGES index 2.
        activity.findViewById(R.id.rb_tab03).performClick();

        assertEquals("tabNote", activity.currentTabId);
        assertEquals("tabNote", MainTabChangeManager.getInstance().currentTabId);
        Fragment page = activity.getCurrentPage();
        assertTrue(page.isVisible());
        // The previous page is still found by its tag but is hidden, so switching tabs hides
        // fragments rather than removing them.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("tabHome").isHidden());
        assertEquals(MainTabActivity.TAB_PAGES[2], page.getClass().getName());
    }
}
