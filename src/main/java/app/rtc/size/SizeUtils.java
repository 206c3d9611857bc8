package app.rtc.size;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;

import org.webrtc.Size;

/**
 * Capture sizes of a camera (its Camera2 id, as the camera enumerator names it).
 */
public class SizeUtils {

    /**
     * The output size of the camera closest to the one asked for (least width plus height
     * difference); the size asked for when the camera's sizes can't be read.
     */
    public static Size findCaptureFormat(Context context, String cameraDeviceName, Size inputSize) {
        android.util.Size[] sizes = null;
        try {
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            StreamConfigurationMap map = manager.getCameraCharacteristics(cameraDeviceName)
                    .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            if (map != null) {
                sizes = map.getOutputSizes(SurfaceTexture.class);
            }
        } catch (Exception e) {
            sizes = null;
        }
        if (sizes == null || sizes.length == 0) {
            return inputSize;
        }
        android.util.Size best = sizes[0];
        int bestDiff = Integer.MAX_VALUE;
        for (android.util.Size size : sizes) {
            int diff = Math.abs(size.getWidth() - inputSize.width) + Math.abs(size.getHeight() - inputSize.height);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = size;
            }
        }
        return new Size(best.getWidth(), best.getHeight());
    }
}
