package ui.gl;

import javax.microedition.khronos.opengles.GL10;

/** Something a shape uploads to GL: made once on the GL thread, then loaded there whenever new data waits. */
public abstract class GLResource {

    /** Whether data waits to be loaded. */
    public abstract boolean isLoading();

    public abstract void onCreate(GL10 gl);

    public abstract void onLoad(GL10 gl);

    /** Loads waiting data on the GL thread, if there is any. */
    public void loadIfPending(GL10 gl) {
        if (isLoading()) {
            onLoad(gl);
        }
    }
}
