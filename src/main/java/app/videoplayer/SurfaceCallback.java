/*
 * Receives surface lifecycle events: creation, a size change with width and height, release, and
 * destruction, which returns a boolean.
 */
package app.videoplayer;

import android.view.Surface;

public interface SurfaceCallback {
    void onSurfaceCreated(Surface surface);

    void onSurfaceReleased(Surface surface);

    void onSurfaceChanged(Surface surface, int width, int height);

    boolean onSurfaceDestroyed(Surface surface);

}
