/*
 * Holds one video render surface and forwards sizing, rotation, transform and capture calls to it.
 * createRender must run first; until then most methods do nothing or return 0 or null, while
 * getLayoutParams2 and getRotation2 read the view directly and need the render to exist. The
 * static helpers choose the render view's layout size from the player type and center the view in
 * a RelativeLayout or FrameLayout container.
 */
package player.view;

import callback.ScreenshotCallback;
import app.videoshot.VideoShotSaveListener;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.elnoren.videoplayer.view.CXTextureView;

import app.player2.ActivityLifecycleListener;
import app.player2.PlayerConfig;
import app.videoplayer.SurfaceCallback;
import app.videoplayer.VideoSurface;

import java.io.File;

public class RenderViewHolder {
    /**
     * A player type of 0 fills the container; any other type wraps the content so the view keeps
     * its own measured size.
     */
    public static int getLayoutSize() {
        boolean opt = PlayerConfig.getPlayerType() != 0;
        return opt ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * Containers that are neither a RelativeLayout nor a FrameLayout get no view added.
     */
    public static void addRenderView(ViewGroup textureViewContainer, View render) {
        int size = getLayoutSize();
        if (textureViewContainer instanceof RelativeLayout) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, size);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            textureViewContainer.addView(render, layoutParams);
        } else if (textureViewContainer instanceof FrameLayout) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size);
            layoutParams.gravity = Gravity.CENTER;
            textureViewContainer.addView(render, layoutParams);
        }
    }
    /**
     * Null until createRender runs, and replaced on each further call.
     */
    public VideoSurface render;
    public void createRender(Context context, ViewGroup textureViewContainer, int rotate,
                              SurfaceCallback surfaceListener,
                              ActivityLifecycleListener.VideoParamsListener videoParamsListener){
        render = CXTextureView.addTextureView(context, textureViewContainer, rotate, surfaceListener, videoParamsListener);
    }
    public int getRenderHeight() {
        return render != null ? render.getRenderView().getHeight() : 0;
    }

    public ViewGroup.LayoutParams getLayoutParams2() {
        return render.getRenderView().getLayoutParams();
    }

    public float getRotation2() {
        return render.getRenderView().getRotation();
    }

    public View getRenderView() {
        return render != null ? render.getRenderView() : null;
    }

    public int getRenderWidth() {
        return render != null ? render.getRenderView().getWidth() : 0;
    }

    /**
     * Captures only once the surface reports a positive width and height; otherwise returns null.
     */
    public Bitmap getScreenshot() {
        Bitmap bitmap = null;
        if (render != null && render.getSizeW() > 0 && render.getSizeH() > 0) {
            bitmap = render.captureBitmap();
        }
        return bitmap;
    }

    /**
     * Starts a frame capture under the same size check; the return value is null in every case.
     */
    public Bitmap takeScreenshot() {
        if (render != null && render.getSizeW() > 0 && render.getSizeH() > 0) {
            render.captureFrame();
        }
        return null;
    }

    public void invalidateRender() {
        if (render != null) {
            render.getRenderView().invalidate();
        }
    }

    public void requestLayoutRender() {
        if (render != null) {
            render.getRenderView().requestLayout();
        }
    }

    /**
     * Standard-quality capture to a file; the listener is handed to the surface, and nothing is
     * done if no render exists.
     */
    public void saveVideoShot(final File file, VideoShotSaveListener listener) {
        saveVideoShotHigh(file, false, listener);
    }

    public void saveVideoShotHigh(final File file, final boolean high, final VideoShotSaveListener listener) {
        if (render != null) {
            render.captureToFile(file, high, listener);
        }
    }

    public void setRenderLayoutParams(ViewGroup.LayoutParams layoutParams) {
        if (render != null) {
            render.getRenderView().setLayoutParams(layoutParams);
        }
    }

    public void setRenderRotation(float rotation) {
        if (render != null) {
            render.getRenderView().setRotation(rotation);
        }
    }

    /**
     * Passed to the surface object itself, unlike rotation and layout params, which go to its
     * view.
     */
    public void setRenderTransform(Matrix transform) {
        if (render != null) {
            render.setRenderTransform(transform);
        }
    }

    /**
     * Requests a standard-quality shot; with no render this class never passes the listener on.
     */
    public void takeVideoShot(ScreenshotCallback listener) {
        takeVideoShotHigh(listener, false);
    }

    public void takeVideoShotHigh(ScreenshotCallback listener, boolean high) {
        if (render != null) {
            render.takeShot(listener, high);
        }
    }

}
