/*
 * Builds the scan-instructions screen and checks two things: its title view shows the expected
 * string resource, and its left button finishes the activity.
 */
package com.elnoren.mobile.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VersionScanInstructionsActivityTest {

    @Before
    public void setUp() {
        AppLifecycleManager.initInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void showsTheInstructionsAndGoesBack() {
        VersionScanInstructionsActivity activity = Robolectric.buildActivity(VersionScanInstructionsActivity.class).setup().get();

        // The expected text comes from getString, so the check follows the resource instead of
        // hard-coding its wording.
        assertEquals(activity.getString(R.string.something_xuexitong_users),
                ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        // performClick runs the listener synchronously, so isFinishing can be checked on the next
        // line.
        activity.findViewById(R.id.btnLeft).performClick();
        assertTrue(activity.isFinishing());
    }
}
