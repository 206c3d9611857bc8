/*
 * Registers a back camera and a front camera with the Robolectric camera shadow, then drives the
 * exam face camera view through start and stop. The test checks the preview orientation and
 * picture rotation for the front sensor, the reduced aspect ratio, and the callbacks it hears in
 * order.
 */
package cross2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.hardware.Camera;

import com.elnoren.facedetection.widget.AspectRatio;
import com.elnoren.facedetection.widget.CameraView;
import com.elnoren.mobile.exam.view.ExamCameraView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraViewTest {

    @Test
    public void theExamFaceCameraOpensTurnedForTheScreenAndIsReleasedOnStop() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        // Camera ids 0 and 1 are the indexes the view picks between by facing.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        // A plain activity supplies the window, and its default rotation is upright.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the exam's face-check camera, as its face window makes it
        ExamCameraView view = new ExamCameraView(activity);
        activity.setContentView(view);
        final List<String> heard = new ArrayList<>();
        view.addCallback(new CameraView.CameraViewListener() {
            @Override
            public void onCameraOpened(CameraView cameraView) {
                heard.add("opened " + cameraView.getFacing());
            }

            @Override
            public void onCameraClosed(CameraView cameraView) {
                heard.add("closed");
            }
        });
        // Facing 1 is the front camera constant, which is why the callback later reports "opened
        // 1".
        view.setFacing(1);
        // 1280x720 is expected to read back reduced to 16:9.
        view.setAspectRatio(AspectRatio.of(1280, 720));
        view.start();
        assertTrue(view.isCameraReady());
        // the front image is mirrored: a 270 degree sensor on an upright screen turns 90
        assertEquals(90, view.getCameraDisplayOrientation());
        // and the picture taken from it is turned back the other way
        assertEquals(270, view.getPictureRotation());
        assertEquals(AspectRatio.of(16, 9), view.getAspectRatio());
        view.stop();
        assertFalse(view.isCameraReady());
        // Exactly one open and one close are heard, in that order, for one start and one stop.
        assertEquals("[opened 1, closed]", heard.toString());
    }
}
