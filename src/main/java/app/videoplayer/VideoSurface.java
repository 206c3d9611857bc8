package app.videoplayer;

import callback.ScreenshotCallback;
import capture.SendCXIMMessageEvent;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;

import render.ActivityLifecycleListener;

import java.io.File;

/**
 * Abstraction over the view that renders video, with frame capture and size queries.
 */
public interface VideoSurface {

    View getRenderView();

    /**
     * The listener type is nested in ActivityLifecycleListener.
     */
    void setVideoParamsListener(ActivityLifecycleListener.VideoParamsListener listener);

    //截图保存到文件
    void captureToFile(final File file, final boolean isEncrypt, final SendCXIMMessageEvent event);

    /**
     * captureFrame and captureBitmap both return a Bitmap of the current picture.
     */
    Bitmap captureFrame();

    Bitmap captureBitmap();

    /**
     * Applies a Matrix to the rendered picture, for example to scale or rotate it.
     */
    void setRenderTransform(Matrix transform);

    void playVideo(ScreenshotCallback screenshotCallback, boolean isEncrypt);

    /**
     * getSizeW and getSizeH report the width and height of the surface.
     */
    int getSizeW();

    int getSizeH();

    void setICXSurfaceListener(SurfaceCallback listener);

    SurfaceCallback getICXSurfaceListener();
}
