package callback;

import android.graphics.Bitmap;

/** Receives the frame the player captured (null when none could be taken). */
public interface ScreenshotCallback {
    void onScreenshot(Bitmap bitmap);
}
