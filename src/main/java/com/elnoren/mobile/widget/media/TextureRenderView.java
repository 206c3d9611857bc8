/*
 * Shows a player's video in a TextureView sized to the video's shape, and hands the view's surface
 * to registered callbacks. The setters store the video's width, height, sample aspect ratio,
 * rotation and mode, then call requestLayout so that onMeasure turns them into a fitted box. The
 * SurfaceTexture listener methods record the current texture and its size, then forward created,
 * changed and destroyed events to every callback. The holder they receive builds a Surface from
 * that texture on its first bind and gives it to the player. A callback added while a texture
 * exists is sent created and changed at once.
 */
package com.elnoren.mobile.widget.media;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.elnoren.mobile.widget.media.render.RenderCallback;
import com.elnoren.mobile.widget.media.render.RenderHolder;

import java.util.concurrent.CopyOnWriteArrayList;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * A TextureView that shows a player's video at the video's shape: it measures itself to the video
 * size (times its sample aspect ratio, turned by its rotation) fitted into the space it is given,
 * and tells its callbacks when its surface comes, changes and goes.
 */
public class TextureRenderView extends TextureView implements TextureView.SurfaceTextureListener {

    /** Aspect ratio modes: fit the video inside, or fill the given space. */
    public static final int AR_ASPECT_FIT_PARENT = 0;
    public static final int AR_MATCH_PARENT = 3;

    /**
     * Copy-on-write, so a callback can add or remove callbacks while an event loop is going
     * through the list without a ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<RenderCallback> callbacks = new CopyOnWriteArrayList<>();
    private int videoWidth;
    private int videoHeight;
    private int videoSarNum;
    private int videoSarDen;
    private int videoRotation;
    private int aspectRatio = AR_ASPECT_FIT_PARENT;
    private SurfaceTexture surfaceTexture;
    /**
     * Built lazily from surfaceTexture in bindToMediaPlayer and reused by later binds until the
     * texture is replaced or destroyed.
     */
    private Surface surface;
    private int surfaceWidth;
    private int surfaceHeight;

    private final RenderHolder holder = new RenderHolder() {
        @Override
        public TextureRenderView getRenderView() {
            return TextureRenderView.this;
        }

        @Override
        public void bindToMediaPlayer(IMediaPlayer mediaPlayer) {
            if (mediaPlayer == null) {
                return;
            }
            // With no texture yet, surface stays null and the player is handed null.
            if (surface == null && surfaceTexture != null) {
                surface = new Surface(surfaceTexture);
            }
            mediaPlayer.setSurface(surface);
        }
    };

    public TextureRenderView(Context context) {
        this(context, null);
    }

    public TextureRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setVideoSize(int width, int height) {
        // Non-positive sizes are ignored, so onMeasure never divides by a zero height.
        if (width > 0 && height > 0) {
            videoWidth = width;
            videoHeight = height;
            requestLayout();
        }
    }

    public void setVideoSampleAspectRatio(int num, int den) {
        if (num > 0 && den > 0) {
            videoSarNum = num;
            videoSarDen = den;
            requestLayout();
        }
    }

    public void setVideoRotation(int degree) {
        videoRotation = degree;
        // Rotates the view itself; onMeasure swaps the space's sides for 90 and 270.
        setRotation(degree);
        requestLayout();
    }

    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    /** True: the player must wait for the view to take the video's size before it starts. */
    public boolean isLayoutReady() {
        return false;
    }

    public void addRenderCallback(RenderCallback callback) {
        callbacks.add(callback);
        // Sends the current surface to a callback that arrives late, using format 0 as the texture
        // events do.
        if (surfaceTexture != null) {
            callback.onSurfaceCreated(holder, surfaceWidth, surfaceHeight);
            callback.onSurfaceChanged(holder, 0, surfaceWidth, surfaceHeight);
        }
    }

    public void removeRenderCallback(RenderCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize gives the parent's size for AT_MOST and EXACTLY specs, and the video size
        // only when the spec is unspecified.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (aspectRatio != AR_MATCH_PARENT && videoWidth > 0 && videoHeight > 0) {
            float videoRatio = (float) videoWidth / videoHeight;
            if (videoSarNum > 0 && videoSarDen > 0) {
                // Example: 720x576 with sample ratio 16:15 gives 1.25 * 16 / 15, about 1.333.
                videoRatio = videoRatio * videoSarNum / videoSarDen;
            }
            if (videoRotation == 90 || videoRotation == 270) {
                videoRatio = 1f / videoRatio;
                int swap = width;
                width = height;
                height = swap;
            }
            if (width > 0 && height > 0) {
                // Space wider than the video shrinks the width, otherwise the height shrinks.
                // Example: in a 1080x1920 space a 1920x1080 video has ratio 1.778, and 0.5625 <
                // 1.778, so height becomes (int)(1080 / 1.778) = 607. The casts truncate.
                if ((float) width / height > videoRatio) {
                    width = (int) (height * videoRatio);
                } else {
                    height = (int) (width / videoRatio);
                }
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surfaceTexture = texture;
        // A new texture needs a new Surface; bindToMediaPlayer makes it on the next bind.
        surface = null;
        surfaceWidth = width;
        surfaceHeight = height;
        for (RenderCallback callback : callbacks) {
            callback.onSurfaceCreated(holder, width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        surfaceTexture = texture;
        surfaceWidth = width;
        surfaceHeight = height;
        for (RenderCallback callback : callbacks) {
            callback.onSurfaceChanged(holder, 0, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // Callbacks hear of the loss before the Surface is released, so they can detach the player
        // from it first.
        for (RenderCallback callback : callbacks) {
            callback.onSurfaceDestroyed(holder);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        surfaceTexture = null;
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
