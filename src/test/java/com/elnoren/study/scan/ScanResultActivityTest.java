/*
 * Opens the scan result screen with a scanned text in the "result" extra, checks that it is shown
 * unchanged, and then closes the screen from the toolbar's left action.
 */
package com.elnoren.study.scan;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.TextView;

import com.elnoren.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The scan result screen shows the text a scan read. */
@RunWith(RobolectricTestRunner.class)
public class ScanResultActivityTest {

    @Test
    public void showsTheScannedText() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanResultActivity.class)
                .putExtra("result", "WIFI:S:lab;T:WPA;;");
        // setup() runs the whole start-up, so the text view is filled when it returns.
        ScanResultActivity activity = Robolectric.buildActivity(ScanResultActivity.class, intent).setup().get();
        assertEquals("WIFI:S:lab;T:WPA;;", ((TextView) activity.findViewById(R.id.tv_result)).getText().toString());
        // The toolbar's left action closes the screen.
        activity.toolbar.getLeftAction().performClick();
        assertTrue(activity.isFinishing());
    }
}
