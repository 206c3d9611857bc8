package app.baseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.WindowManager;

import app.reader.ui.ReaderTimer;
import app.reader.ui.StatusBarHelper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The reading window: its status bar by orientation, and the timer that re-applies brightness. */
@RunWith(RobolectricTestRunner.class)
public class ReaderWindowTest {

    @Test
    public void statusBarHiddenInLandscapeOnly() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        StatusBarHelper.apply(activity, true, 0);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        StatusBarHelper.apply(activity, true, 1);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void timerTicksUntilStopped() {
        ReaderTimer timer = new ReaderTimer();
        timer.start();
        ShadowLooper.idleMainLooper(ReaderTimer.INTERVAL_MS - 1, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertNull(timer.getChanged().getValue());
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(Boolean.TRUE, timer.getChanged().getValue());
        timer.stop();
        assertEquals(Duration.ZERO, ShadowLooper.shadowMainLooper().getNextScheduledTaskTime());
    }
}
