/*
 * Creates a course on the test backend, wraps its id in a course resource shaped like a cloned
 * course, and opens the QR code screen with it. The test waits for the picture to become a bitmap,
 * then checks that the invite code and the QR image are both filled in.
 */
package resource;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.CourseQrCodeActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import study.FollowTest;

/** A course copied in resources (Clone the course, Copy for myself) opens its QR code screen: the course's invite code and its QR code picture. */
@RunWith(RobolectricTestRunner.class)
public class CourseQrCodeTest {

    @Test
    public void aCourseShowsItsInviteCodeAndQrCode() throws Exception {
        AppLifecycleManager.initInstance(RuntimeEnvironment.getApplication());
        String courseId;
        // The create call answers JSON whose courseId field names the new course, and
        // try-with-resources closes the stream once it is read.
        try (InputStream in = new URL("http://backend.local/course/create?name=Optics&teacher=zoe").openStream()) {
            courseId = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("courseId");
        }
        // the copy's resource, as the clone answers it
        Resource resource = new Resource();
        resource.setCataid("100000002");
        // The key is "tea_" followed by the course id, so course 123 gives "tea_123".
        resource.setKey("tea_" + courseId);
        // The content is a JSON string such as {"id":"123","name":"Optics"}, which carries the
        // same id as the key.
        resource.setContent(new JSONObject().put("id", courseId).put("name", "Optics").toString());
        CourseQrCodeActivity qr = Robolectric.buildActivity(CourseQrCodeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CourseQrCodeActivity.class).putExtra("resource", resource)).setup().get();
        TextView code = qr.findViewById(R.id.tv_invite_code);
        ImageView picture = qr.findViewById(R.id.ivQRCode);
        // The wait ends only when the image view holds a BitmapDrawable, because the cast in the
        // last assertion needs one.
        FollowTest.await(() -> picture.getDrawable() instanceof BitmapDrawable);
        // The code must be exactly eight digits, and the shown text is the failure message so a
        // mismatch reports what was displayed.
        assertTrue(code.getText().toString(), code.getText().toString().matches("\\d{8}"));
        assertNotNull(((BitmapDrawable) picture.getDrawable()).getBitmap());
    }
}
