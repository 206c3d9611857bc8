package cross4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.elnoren.camera.JCameraView;
import com.elnoren.camera.listener.JCameraListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JCameraViewTest {
    private final List<Object> handedOn = new ArrayList<>();

    private JCameraView newView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JCameraView view = new JCameraView(activity);
        view.doInitView();
        view.setJCameraLisenter(new Listener());
        return view;
    }

    private static void click(JCameraView view, String text) {
        ArrayList<View> found = new ArrayList<>();
        view.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void aScanTakesPhotosUpToItsLimitAndHandsThemOnTogether() {
        JCameraView view = newView();
        view.setShowMode(JCameraView.CameraSupportType.SHOW_MODE_WITH_CAPTURE_OCR_SCAN.ordinal(), 2);
        for (int i = 0; i < 3; i++) {
            view.onPhotoTaken(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), 90);
        }
        click(view, "Done (2)");
        List<?> urls = (List<?>) handedOn.get(0);
        assertEquals(2, urls.size());
        assertTrue(new File(((Uri) urls.get(0)).getPath()).exists());
    }

    @Test
    public void aSinglePhotoWaitsForConfirmOrRetake() {
        JCameraView view = newView();
        view.setShowMode(JCameraView.CameraSupportType.SHOW_MODE_DEFAULT.ordinal(), 0);
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        view.onPhotoTaken(photo, 0);
        assertTrue(view.isEditing());
        click(view, "Retake");
        assertFalse(view.isEditing());
        view.onPhotoTaken(photo, 0);
        click(view, "Use photo");
        assertSame(photo, handedOn.get(0));
    }

    private class Listener implements JCameraListener {
        public void captureSuccess(Bitmap bitmap) { handedOn.add(bitmap); }
        public void recordSuccess(String url, Bitmap firstFrame) { handedOn.add(url); }
        public void editImage(Bitmap bitmap) { }
        public void quit() { }
        public void openGallery() { }
        public void openHistoryView() { }
        public void openPreviewActivity(ArrayList<Uri> allImage) { }
        public void onCaptureOcr(Bitmap bitmap, boolean isVertical, int orientation) { handedOn.add(bitmap); }
        public void onCaptureMultipleImages(List<Uri> urls) { handedOn.add(urls); }
        public void onQuickCapture(Bitmap bitmap) { handedOn.add(bitmap); }
        public boolean hasAudioPermission() { return true; }
        public void captureSuccess(ArrayList<Uri> list) { handedOn.add(list); }
    }
}
