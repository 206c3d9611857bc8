/*
 * Logs in through LoginActivity, creates a course over HTTP, then walks TeacherCourseActivity,
 * TopicImageViewerActivity and ImageCompareActivity. It checks that the viewer's cast bar follows
 * the ClassCastScreenManager status and that image compare sends one command per picture. State is
 * shared through the AccountManager and ClassCastScreenManager singletons, which are reset first
 * so that no login or cached status from before this test is reused. Login, status checks and
 * command sends finish asynchronously, so the polling helper drains the main looper while waiting,
 * and the sent commands are read back from a local backend at the end.
 */
package libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ui.TeacherCourseActivity;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.imagecompare.ImageCompareActivity;
import com.elnoren.mobile.study.account.LoginActivity;
import com.elnoren.mobile.study.account.StudyCertificationDelegate;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** The class cast switch: the teacher's switch on the course page turns it on, the picture viewer then shows the cast bar, whose compare opens image compare, which casts the pictures. */
@RunWith(RobolectricTestRunner.class)
public class ClassCastCompareJobTest {

    /**
     * Polls for up to 60 s, idling the main looper each round so posted callbacks run and sleeping
     * 20 ms between rounds; a last idle and the assert turn a timeout into a "timed out" failure.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Returns the whole response body as UTF-8 text. try-with-resources closes the stream, and any
     * I/O error propagates to the caller.
     */
    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** a finger put down and lifted in the middle of the view */
    private static void tap(View v) {
        // getLocationInWindow fills x then y, so the touch lands at the view's centre in window
        // coordinates, which is what dispatch from the root view expects.
        int[] where = new int[2];
        v.getLocationInWindow(where);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Both events share the down time t; the up event is stamped 50 ms later, making a
            // short tap, and the last argument is a meta state of 0.
            MotionEvent touch = MotionEvent.obtain(t, t + (action == MotionEvent.ACTION_UP ? 50 : 0), action,
                    where[0] + v.getWidth() / 2f, where[1] + v.getHeight() / 2f, 0);
            // Dispatching from the root view sends the touch through the normal hit testing to
            // reach the view.
            v.getRootView().dispatchTouchEvent(touch);
            // Each obtained event is recycled once it has been dispatched.
            touch.recycle();
        }
    }

    @Test
    public void theTeachersSwitchShowsTheCastBarWhoseCompareCastsThePictures() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        // Clearing the instance lets createInstanceWith build a fresh manager that uses the
        // certification delegate.
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new StudyCertificationDelegate(app), null);
        ClassCastScreenManager.instance = null; // a new process: the cast status not yet asked
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText("libs-cast");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        // The login finishes asynchronously, and the manager leaving guest state marks it as done.
        await(() -> !manager.isGuest());
        // The puid is the key for reading this account's cast commands from the backend below.
        String puid = manager.getAccount().getPuid();
        Course course = new Course();
        // The id is taken from data.id in the creation response, and it is the only field set on
        // the Course handed to the page.
        course.id = JsonParser.parseString(get("http://mooc1-api.learnhub.example/phone/coursecontroller/create?name=Optics"))
                .getAsJsonObject().getAsJsonObject("data").get("id").getAsString();
        List<String> pictures = List.of("https://photo.example/optics/lens.png", "https://photo.example/optics/prism.png");

        // the course page asks the switch as it opens: off, so the picture viewer has no cast bar
        TeacherCourseActivity page = Robolectric.buildActivity(TeacherCourseActivity.class,
                new Intent(app, TeacherCourseActivity.class).putExtra("course", (android.os.Parcelable) course)).setup().get();
        TextView control = page.findViewById(R.id.tv_screen_control);
        // The page asks for the status while it opens, so the status is awaited before the label
        // is checked.
        await(() -> ClassCastScreenManager.getInstance().getStatus() == ClassCastScreenManager.STATUS_OFF);
        assertEquals("Open", control.getText().toString());
        TopicImageViewerActivity.openUrlsFromContext(page, pictures, 0);
        // openUrlsFromContext starts the viewer from the page, and the recorded intent is taken to
        // build it.
        TopicImageViewerActivity off = Robolectric.buildActivity(TopicImageViewerActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        assertEquals(View.GONE, off.findViewById(R.id.screen_control).getVisibility());

        // the teacher's switch turns the class cast on
        page.findViewById(R.id.ll_screen_cast).performClick();
        // The label turning to "Close" marks the switch as on, after which the manager's status is
        // checked as well.
        await(() -> control.getText().toString().equals("Close"));
        assertEquals(ClassCastScreenManager.STATUS_ON, ClassCastScreenManager.getInstance().getStatus());

        TopicImageViewerActivity.openUrlsFromContext(page, pictures, 0);
        TopicImageViewerActivity viewer = Robolectric.buildActivity(TopicImageViewerActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.screen_control).getVisibility());
        // Idling runs pending layout and posted work, so the tap below reads the view's final
        // position and size.
        shadowOf(Looper.getMainLooper()).idle();
        tap(viewer.findViewById(R.id.iv_screen_compare));
        Intent toCompare = shadowOf(viewer).getNextStartedActivity();
        assertEquals(ImageCompareActivity.class.getName(), toCompare.getComponent().getClassName());

        // image compare puts both pictures side by side and casts them to the class screen
        ImageCompareActivity compare = Robolectric.buildActivity(ImageCompareActivity.class, toCompare).setup().get();
        assertEquals(View.VISIBLE, compare.findViewById(R.id.screen_control).getVisibility());
        // Network errors are swallowed and return false, so a failed request simply means another
        // poll; the wait ends only when exactly two commands are recorded.
        await(() -> {
            try {
                return JsonParser.parseString(get("http://backend.local/classcast?puid=" + puid)).getAsJsonObject().getAsJsonArray("commands").size() == 2;
            } catch (Exception e) {
                return false;
            }
        });
        // The commands are fetched again once the wait has succeeded, to inspect their contents.
        JsonArray commands = JsonParser.parseString(get("http://backend.local/classcast?puid=" + puid)).getAsJsonObject().getAsJsonArray("commands");
        for (int i = 0; i < 2; i++) {
            JsonObject content = commands.get(i).getAsJsonObject().getAsJsonObject("content");
            assertEquals("openImageCompareScreen", commands.get(i).getAsJsonObject().get("cmd").getAsString());
            // position is 1-based: position 1 maps to pictures index 0 and position 2 to index 1,
            // so each command must carry the URL for its own slot whatever order the commands were
            // recorded in.
            assertEquals(pictures.get(content.get("position").getAsInt() - 1), content.get("imageSrcUrl").getAsString());
        }
    }
}
