package com.elnoren.mobile.shared;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.elnoren.mobile.widget.BufferedSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BufferedSeekBarTest {

    /** The loading sprite runs while playback waits for the buffer, and stops once it has caught up. */
    @Test
    public void bufferingSpriteRunsOnlyWhilePlaybackWaits() {
        BufferedSeekBar bar = new BufferedSeekBar(RuntimeEnvironment.getApplication());
        bar.setMax(100);
        bar.setSecondaryProgress(40);
        bar.setProgress(20);
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888));

        bar.drawBuffer(canvas);
        assertFalse(bar.spriteDrawable.isRunning());

        bar.setProgress(40);
        bar.drawBuffer(canvas);
        assertTrue(bar.spriteDrawable.isRunning());

        bar.setSecondaryProgress(100);
        bar.drawBuffer(canvas);
        assertFalse(bar.spriteDrawable.isRunning());
    }
}
