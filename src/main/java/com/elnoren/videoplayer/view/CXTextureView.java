/*
 * Draws decoded video into a TextureView and passes its SurfaceTexture lifecycle to a
 * SurfaceCallback. It wraps each new SurfaceTexture in a Surface and hands that same Surface to
 * the later size-changed and destroyed callbacks. addTextureView builds a view, wires its callback
 * and video-size source, and replaces whatever the container held. On every measure pass,
 * onMeasure asks the VideoParamsListener for the current video size and shrinks one side so the
 * picture keeps its aspect. Screenshots come from TextureView.getBitmap at full or half-per-side
 * size. They are either handed to a callback or written as JPEG to a file, with the outcome
 * reported to a listener.
 */
package com.elnoren.videoplayer.view;

import callback.ScreenshotCallback;
import app.videoshot.VideoShotSaveListener;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import app.player2.ActivityLifecycleListener;
import app.videoplayer.SurfaceCallback;
import app.videoplayer.VideoSurface;
import player.view.RenderViewHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The TextureView the player draws the video on: it hands its Surface to the SurfaceCallback,
 * keeps the video's aspect (from the VideoParamsListener) when measured, and captures frames.
 */
public class CXTextureView extends TextureView implements VideoSurface, TextureView.SurfaceTextureListener {
    /**
     * Receives the surface lifecycle events; while it is null they are dropped. addTextureView
     * sets it before the view joins the container, so the first onSurfaceCreated reaches it.
     */
    private SurfaceCallback surfaceListener;
    private ActivityLifecycleListener.VideoParamsListener videoParamsListener;
    /**
     * Null until a texture first becomes available; afterwards it is the Surface that the changed
     * and destroyed callbacks pass on.
     */
    private Surface surface;

    public CXTextureView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    /** Makes a render view, adds it to the container (centred) and returns it. */
    public static CXTextureView addTextureView(Context context, ViewGroup textureViewContainer, int rotate,
                                               SurfaceCallback surfaceListener,
                                               ActivityLifecycleListener.VideoParamsListener videoParamsListener) {
        // Any earlier render view is removed, so the new one never sits beside a stale one that
        // still holds its own surface.
        if (textureViewContainer.getChildCount() > 0) {
            textureViewContainer.removeAllViews();
        }
        CXTextureView view = new CXTextureView(context);
        // Both listeners are set before the view is added, so they are in place by the time the
        // view can be attached and its texture becomes available.
        view.setICXSurfaceListener(surfaceListener);
        view.setVideoParamsListener(videoParamsListener);
        // Rotation in degrees applies to drawing only; onMeasure does not take it into account.
        view.setRotation(rotate);
        RenderViewHolder.addRenderView(textureViewContainer, view);
        return view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // A null listener or an unknown size gives 0, which skips the aspect fit so the view takes
        // the spec sizes as they are.
        int videoWidth = videoParamsListener == null ? 0 : videoParamsListener.getCurrentVideoWidth();
        int videoHeight = videoParamsListener == null ? 0 : videoParamsListener.getCurrentVideoHeight();
        if (videoWidth > 0 && videoHeight > 0 && width > 0 && height > 0) {
            // Compares the video's width/height ratio with the space's ratio by cross-multiplying
            // in long, with no division and no int overflow. Example: a 1920x1080 video in
            // 1080x1920 gives 1920*1920 > 1080*1080, so the video is wider and height becomes
            // 1080*1080/1920 = 607.
            if ((long) videoWidth * height > (long) width * videoHeight) {
                height = (int) ((long) width * videoHeight / videoWidth);
            } else {
                // The video is taller than the space, or the same ratio, so width shrinks instead.
                // Example: a 1080x1920 video in 1920x1080 gives width = 1080*1080/1920 = 607.
                width = (int) ((long) height * videoWidth / videoHeight);
            }
        }
        // The spec modes are not consulted; only the spec sizes, possibly shrunk, are used.
        setMeasuredDimension(width, height);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // A fresh Surface is made each time a texture becomes available, replacing the previous
        // reference.
        surface = new Surface(surfaceTexture);
        if (surfaceListener != null) {
            surfaceListener.onSurfaceCreated(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        if (surfaceListener != null) {
            surfaceListener.onSurfaceChanged(surface, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (surfaceListener != null) {
            surfaceListener.onSurfaceDestroyed(surface);
        }
        // Returning true tells TextureView to release the SurfaceTexture itself once this returns.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    public View getRenderView() {
        return this;
    }

    @Override
    public void setVideoParamsListener(ActivityLifecycleListener.VideoParamsListener listener) {
        this.videoParamsListener = listener;
    }

    @Override
    public void captureToFile(File file, boolean high, VideoShotSaveListener listener) {
        // When the view has no size, both capture methods return null; nothing is written and the
        // listener hears false.
        Bitmap bitmap = high ? captureBitmap() : captureFrame();
        boolean saved = false;
        if (bitmap != null) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Writes at JPEG quality 100; compress returns false if it fails, and an
                // IOException from opening or closing the stream also ends as false.
                saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (IOException e) {
                saved = false;
            }
        }
        // The listener is called on both success and failure, and always with the requested file.
        if (listener != null) {
            listener.onSaveResult(saved, file);
        }
    }

    /** The current picture at a quarter of the view's pixels. */
    @Override
    public Bitmap captureFrame() {
        // Each side is halved but kept at least 1, so a 3x1 view yields a 1x1 bitmap.
        return getWidth() > 0 && getHeight() > 0 ? getBitmap(Math.max(1, getWidth() / 2), Math.max(1, getHeight() / 2)) : null;
    }

    /** The current picture at the view's size. */
    @Override
    public Bitmap captureBitmap() {
        return getWidth() > 0 && getHeight() > 0 ? getBitmap() : null;
    }

    @Override
    public void setRenderTransform(Matrix transform) {
        setTransform(transform);
    }

    @Override
    public void takeShot(ScreenshotCallback screenshotCallback, boolean high) {
        if (screenshotCallback != null) {
            // The callback is still called when the capture is null because the view has zero
            // size.
            screenshotCallback.onScreenshot(high ? captureBitmap() : captureFrame());
        }
    }

    @Override
    public int getSizeW() {
        return getWidth();
    }

    @Override
    public int getSizeH() {
        return getHeight();
    }

    @Override
    public void setICXSurfaceListener(SurfaceCallback listener) {
        this.surfaceListener = listener;
    }

    @Override
    public SurfaceCallback getICXSurfaceListener() {
        return surfaceListener;
    }
}
