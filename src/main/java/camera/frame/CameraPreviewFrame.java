/*
 * Mutable holder for one preview frame's bytes, size, dimensions and ready flag.
 */
package camera.frame;

import android.hardware.Camera;

public class CameraPreviewFrame {

    public byte[] data;
    public Camera.Size size;

    public int previewWidth;
    public int previewHeight;

    public boolean ready;

}
