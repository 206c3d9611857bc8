package camera;

import android.content.Context;

import java.io.File;

/**
 * The one file the camera screen writes its photo to and the OCR readers read back.
 */
public class CameraFileHelper {

    private static final String FILE_NAME = "camera_output.jpg";

    public static File getOutputFile(Context context) {
        File dir = context.getApplicationContext().getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getApplicationContext().getFilesDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, FILE_NAME);
    }
}
