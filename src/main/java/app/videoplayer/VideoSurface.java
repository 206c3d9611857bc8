/*
 * Contract for a video render surface. It exposes its render View, its width and height, and a
 * settable transform Matrix. It takes frames as returned Bitmaps, through a screenshot callback,
 * or as a saved file, and it holds one SurfaceCallback through a setter and getter pair.
 */
package app.videoplayer;

import callback.ScreenshotCallback;
import app.videoshot.VideoShotSaveListener;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;

import app.player2.ActivityLifecycleListener;

import java.io.File;

public interface VideoSurface {

    View getRenderView();

    void setVideoParamsListener(ActivityLifecycleListener.VideoParamsListener listener);

    //截图保存到文件
    void captureToFile(final File file, final boolean high, final VideoShotSaveListener listener);

    Bitmap captureFrame();

    Bitmap captureBitmap();

    void setRenderTransform(Matrix transform);

    void takeShot(ScreenshotCallback screenshotCallback, boolean high);

    int getSizeW();

    int getSizeH();

    void setICXSurfaceListener(SurfaceCallback listener);

    SurfaceCallback getICXSurfaceListener();
}
