/*
 * Copies a Surface's current pixels into a bitmap from the caller and hands it to
 * RtcUtils.saveBitmap, reporting through the screenshot callback.
 */
package app.rtc;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.view.PixelCopy;
import android.view.Surface;

public class SurfaceScreenshot {
    /**
     * The return value only says whether a copy was requested: 0 from API 24 on, or -1 below it,
     * where the callback also gets -1 at once. The real result arrives later on handler's thread,
     * where the save also runs. A failed copy reports the negated PixelCopy code with zero size.
     * callback must not be null, since these paths call it without a check.
     */
    public static int takeScreenshot(Surface surface, String snapFilePath, screenshot.ScreenshotCallback callback, Bitmap bitmap, Handler handler) {
        int resultCode = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            PixelCopy.request(surface, bitmap, new PixelCopy.OnPixelCopyFinishedListener() {

                @Override
                public void onPixelCopyFinished(int copyResult) {
                    AppLog.debug("ZalveToSurfaceUtils", "takeScreenshot --onPixelCopyFinished--: copyResult==" + copyResult);
                    if (copyResult == PixelCopy.SUCCESS) {
                        handler.post(() -> {
                            RtcUtils.saveBitmap(bitmap, snapFilePath, callback);
                        });
                    } else {
                        callback.onResult(0, 0, copyResult * -1);
                    }
                }
            }, handler);
            resultCode = 0;
        } else {
            AppLog.debug("ZalveToSurfaceUtils", "takeScreenshot--: Build.VERSION.SDK_INT  < Build.VERSION_CODES.N");
            callback.onResult(0, 0, -1);
        }
        return resultCode;
    }
}
