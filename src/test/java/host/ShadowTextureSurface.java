package host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * A TextureView's surface on the Robolectric host: a device with hardware drawing gives a TextureView its SurfaceTexture
 * when it first draws it (attached, shown, laid out with a non-zero size) and tells its listener
 * (onSurfaceTextureAvailable); Robolectric draws no hardware layers, so no TextureView got one and the players that start
 * on it (the teacher's screen's RTSP player) never started. It is now given as that first frame does, posted after the
 * layout; its detaching tells the listener it went (onSurfaceTextureDestroyed), as TextureView itself does. Taken by all
 * tests (robolectric.properties).
 */
@Implements(TextureView.class)
public class ShadowTextureSurface extends ShadowTextureView {

    @RealObject
    private TextureView real;

    @Implementation
    protected void onAttachedToWindow() {
        reflector(TextureReflector.class, real).onAttachedToWindow();
        real.post(this::firstFrame);
    }

    @Implementation
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        reflector(TextureReflector.class, real).onSizeChanged(w, h, oldw, oldh);
        real.post(this::firstFrame);
    }

    @Implementation
    protected void onVisibilityChanged(View changedView, int visibility) {
        reflector(TextureReflector.class, real).onVisibilityChanged(changedView, visibility);
        real.post(this::firstFrame);
    }

    private void firstFrame() {
        TextureReflector texture = reflector(TextureReflector.class, real);
        if (texture.getSurface() != null || !real.isAttachedToWindow() || !real.isShown()
                || real.getWidth() == 0 || real.getHeight() == 0) {
            return;
        }
        SurfaceTexture surface = new SurfaceTexture(false);
        surface.setDefaultBufferSize(real.getWidth(), real.getHeight());
        texture.setSurface(surface);
        if (texture.getListener() != null) {
            texture.getListener().onSurfaceTextureAvailable(surface, real.getWidth(), real.getHeight());
        }
    }

    @ForType(TextureView.class)
    interface TextureReflector {
        @Direct
        void onAttachedToWindow();

        @Direct
        void onSizeChanged(int w, int h, int oldw, int oldh);

        @Direct
        void onVisibilityChanged(View changedView, int visibility);

        @Accessor("mSurface")
        SurfaceTexture getSurface();

        @Accessor("mSurface")
        void setSurface(SurfaceTexture surface);

        @Accessor("mListener")
        TextureView.SurfaceTextureListener getListener();
    }
}
