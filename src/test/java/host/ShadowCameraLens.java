package host;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Stand-in, on the Robolectric host, for what the device's camera sees when the app takes a picture with it
 * (android.hardware.Camera, which Robolectric's device has none of, and whose picture callbacks it hands no bytes): the lens sees the
 * newest picture put on the device (its Download folder, where start.sh's file: step puts them), and with none a plain
 * grey picture; the JPEG callback gets it as the JPEG a camera takes.
 */
@Implements(Camera.class)
public class ShadowCameraLens extends ShadowCamera {
    @RealObject
    private Camera camera;

    /** The device has a back camera (0) and a front one (1), as a phone has, unless a test gave it others. */
    @Implementation
    protected static int getNumberOfCameras() {
        return ShadowCamera.getNumberOfCameras() > 0 ? ShadowCamera.getNumberOfCameras() : 2;
    }

    @Implementation
    protected static void getCameraInfo(int cameraId, Camera.CameraInfo cameraInfo) {
        if (ShadowCamera.getNumberOfCameras() > 0) {
            ShadowCamera.getCameraInfo(cameraId, cameraInfo);
            return;
        }
        cameraInfo.facing = cameraId == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        cameraInfo.orientation = 0;
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        super.takePicture(shutter, raw, null);
        if (jpeg != null) jpeg.onPictureTaken(seen(), camera);
    }

    /** A video recorded with the camera into path: the newest video put on the device (none: an empty file). */
    static void record(String path) {
        File newest = null;
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles();
        for (File f : files == null ? new File[0] : files) {
            if (f.getName().toLowerCase().endsWith(".mp4") && (newest == null || f.lastModified() >= newest.lastModified())) newest = f;
        }
        try {
            if (newest == null) new File(path).createNewFile();
            else java.nio.file.Files.copy(newest.toPath(), new File(path).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } catch (java.io.IOException e) {
            throw new IllegalStateException("the recording could not be written: " + e.getMessage());
        }
    }

    private static byte[] seen() {
        File newest = null;
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles();
        for (File f : files == null ? new File[0] : files) {
            String n = f.getName().toLowerCase();
            if ((n.endsWith(".png") || n.endsWith(".jpg") || n.endsWith(".jpeg")) && (newest == null || f.lastModified() >= newest.lastModified())) newest = f;
        }
        Bitmap picture = newest == null ? null : BitmapFactory.decodeFile(newest.getPath());
        if (picture == null) {
            picture = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.GRAY);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
