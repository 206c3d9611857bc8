/*
 * Starts the push notification screen with title and message extras. It checks that the content
 * view shows the message extra and that the OK button finishes the screen.
 */
package com.elnoren.mobile.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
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
public class PushNotificationActivityTest {

    @Before
    public void setUp() {
        // what AppApplication.onCreate does first
        AppLifecycleManager.initInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void showsThePushedMessageUntilOk() {
        // Robolectric hands this intent to the activity as its launch intent, so the extras are
        // there when the activity is created.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushNotificationActivity.class)
                .putExtra("title", "Notice").putExtra("message", "Class moved to room 204");
        PushNotificationActivity activity = Robolectric.buildActivity(PushNotificationActivity.class, intent).setup().get();

        assertEquals("Class moved to room 204", ((TextView) activity.findViewById(R.id.tvContent)).getText().toString());
        activity.findViewById(R.id.btnOk).performClick();
        // The click is handled synchronously, so the screen is already finishing when it is
        // checked.
        assertTrue(activity.isFinishing());
    }
}
