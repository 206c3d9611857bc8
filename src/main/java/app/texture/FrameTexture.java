/*
 * Wraps a SurfaceTexture bound to a GL texture name, so that frames delivered to it can be sampled
 * as an external OES texture. It receives each frame-available callback itself and forwards it to
 * a listener that can be replaced at any time.
 */
package app.texture;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;

public class FrameTexture implements SurfaceTexture.OnFrameAvailableListener {

    public SurfaceTexture surfaceTexture;
    public SurfaceTexture.OnFrameAvailableListener frameListener;

    public FrameTexture(int textureId) {
        this.surfaceTexture = new SurfaceTexture(textureId);
        this.surfaceTexture.setOnFrameAvailableListener(this);
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    /**
     * When sampling the image that updateTexImage latches, external textures must be bound to this
     * target and not to GL_TEXTURE_2D.
     */
    public int getTextureTarget() {
        return GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    }

    public void getTransformMatrix(float[] mtx) {
        surfaceTexture.getTransformMatrix(mtx);
    }

    public void release() {
        surfaceTexture.release();
    }

    public void setFrameListener(SurfaceTexture.OnFrameAvailableListener listener) {
        this.frameListener = listener;
    }

    public void updateTexImage() {
        // Must run on the thread whose GL context owns the texture; it latches the newest frame
        // and updates the matrix that getTransformMatrix returns.
        surfaceTexture.updateTexImage();
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // The field is read once, so a listener cleared between the check and the call cannot
        // cause a null dereference.
        SurfaceTexture.OnFrameAvailableListener listener = this.frameListener;
        if (listener != null) {
            listener.onFrameAvailable(this.surfaceTexture);
        }
    }
}
