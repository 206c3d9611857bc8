package com.elnoren.mobile.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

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

    @Before
    public void setUp() {
        // what AppApplication.onCreate does first
        AppLifecycleManager.initInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aTabShowsItsPage() {
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        assertTrue(MainTabActivity.isActive());
        assertEquals("tabHome", activity.currentTabId);

        activity.findViewById(R.id.rb_tab03).performClick();

        assertEquals("tabNote", activity.currentTabId);
        assertEquals("tabNote", MainTabChangeManager.getInstance().currentTabId);
        Fragment page = activity.getCurrentPage();
        assertTrue(page.isVisible());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("tabHome").isHidden());
        if (page.getView().findViewById(R.id.tvTitle) != null) {
            // a page whose class is not in the app yet: the developing page with the tab's title
            assertEquals("Notes", ((TextView) page.getView().findViewById(R.id.tvTitle)).getText().toString());
        }
    }
}
