/*
 * Drives dropping a class and rejoining it across two accounts against the test backend. The first
 * account creates a course and a class, and the second joins by the class's invite code. A drop is
 * refused until the first account posts the class setting that lets students drop it. After that
 * the drop succeeds, and the key leaves the student's class data on the server. The student then
 * rejoins from Dropped courses. Each signIn replaces the current account, so the order of the
 * signIn calls decides whose session every later request and screen uses.
 */
package resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.android.widget.ToastView;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.ui.MyCourseActivity;
import com.elnoren.mobile.course.persistence.ResultParser2;
import com.elnoren.mobile.course.ui.MyCourseFragment;
import com.elnoren.mobile.fanya.ui.CreateClassActivity;
import com.elnoren.mobile.login.ui.InvitationCodeActivity;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.mobile.resource.MyCourseManager;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.AlreadyDropClassActivity;
import com.elnoren.mobile.study.account.LoginActivity;
import com.elnoren.study.account.AccountManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import study.FollowTest;

/**
 * A student drops a class from My courses (its row's Delete) once the teacher lets the class's students drop it, finds it
 * under Dropped courses and rejoins it there.
 */
@RunWith(RobolectricTestRunner.class)
public class DroppedClassTest {

    /**
     * Reads a GET response body whole as UTF-8 text, and the stream closes when the try block
     * ends.
     */
    static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Lets lambdas and method references such as create::isFinishing go to the shared wait.
     */
    private static void await(BooleanSupplier done) throws Exception {
        FollowTest.await(done);
    }

    /**
     * Signs in through the login screen and returns only once the current account has the given
     * user name; every test account uses the same password.
     */
    static void signIn(String name) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.createInstance(app, null);
        // Only a signed-in account is logged out first, so a guest goes straight to the login
        // form.
        if (!AccountManager.getInstance().isGuest()) AccountManager.getInstance().logout();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText(name);
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        // Waiting on the user name, not just on leaving guest state, stops a switch between two
        // accounts from passing while the old account is still current.
        await(() -> !AccountManager.getInstance().isGuest() && name.equals(AccountManager.getInstance().getAccount().getUname()));
    }

    /**
     * Searches fragments depth first, child fragment managers included, and returns the first
     * MyCourseFragment, or null if there is none at any depth.
     */
    private static MyCourseFragment list(List<Fragment> fragments) {
        for (Fragment f : fragments) {
            if (f instanceof MyCourseFragment) return (MyCourseFragment) f;
            MyCourseFragment inner = list(f.getChildFragmentManager().getFragments());
            if (inner != null) return inner;
        }
        return null;
    }

    /**
     * Finds a course by key in the manager's current list; a null list and a missing key both give
     * null.
     */
    private static Resource listed(String key) {
        List<Resource> list = MyCourseManager.getInstance().getCourseList();
        if (list != null) for (Resource r : list) if (key.equals(r.getKey())) return r;
        return null;
    }

    /** the student's Courses (Me's Courses card), the class's row Delete confirmed: the toast it gives */
    private static String dropFromMyCourses(String key) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyCourseActivity.class).putExtra("toolBar", 1).putExtra("mode", 26928);
        MyCourseActivity activity = Robolectric.buildActivity(MyCourseActivity.class, intent).setup().get();
        MyCourseFragment page = list(activity.getSupportFragmentManager().getFragments());
        // The row object from an earlier fetch is remembered so the wait below holds until a fresh
        // object replaces it, not just until the key exists.
        Resource before = listed(key); // a row an earlier fetch kept
        MyCourseManager.getInstance().fetchCourses(activity, activity);
        await(() -> listed(key) != null && listed(key) != before);
        // Earlier toasts and dialogs are cleared so the checks below see only what this delete
        // produces.
        ShadowToast.reset();
        ShadowDialog.reset();
        page.confirmDeleteOrExit(listed(key)); // the row's last swipe button
        // The confirmation is clicked only if a CustomerDialog appeared; otherwise the wait goes
        // straight on to the toast.
        if (ShadowDialog.getLatestDialog() instanceof CustomerDialog) ((CustomerDialog) ShadowDialog.getLatestDialog()).okButton.performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        // The toast's view is a ToastView, so its text is read from that view.
        return String.valueOf(((ToastView) ShadowToast.getLatestToast().getView()).getText()); // CxToast's own view
    }

    @Test
    public void aRefusedDroppedCoursesAnswerIsAFailure() {
        // A result of 0 parses to status 0, the failure status, even when an error message comes
        // with it.
        assertEquals(0, new ResultParser2().parseResult("{\"result\":0,\"errorMsg\":\"refused\"}").getStatus());
    }

    @Test
    public void aDroppedClassIsListedAndRejoined() throws Exception {
        signIn("drop-tess");
        // The course is created directly on the backend, and its id sits under data.id in the
        // answer.
        String courseId = new JSONObject(get("http://mooc1-api.learnhub.example/phone/coursecontroller/create?name=Optics"))
                .getJSONObject("data").getString("id");
        Activity create = Robolectric.buildActivity(CreateClassActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CreateClassActivity.class).putExtra("courseid", courseId)).setup().get();
        ((EditText) create.findViewById(R.id.et_class_name)).setText("Morning");
        // The right toolbar button saves the class, and the screen finishing marks the end of that
        // step.
        create.findViewById(R.id.btnRight).performClick();
        await(create::isFinishing);
        // The activity the create screen started next carries the class's QR code data, which
        // gives both the class id for the key "stu_" plus id and the invite code the student joins
        // with.
        CourseQrCode code = shadowOf(create).getNextStartedActivity().getParcelableExtra("ClassQRCode");
        String key = "stu_" + code.getClazzid();

        signIn("drop-sid");
        Activity join = Robolectric.buildActivity(InvitationCodeActivity.class).setup().get();
        ((EditText) join.findViewById(R.id.etInvitationCode)).setText(code.getInvitecode());
        join.findViewById(R.id.btnValidInviteCode).performClick();
        await(join::isFinishing);
        // the teacher has not let the class's students drop it
        assertEquals("教师不允许退课", dropFromMyCourses(key));

        // the teacher's switch on the class manage page (ClassManageInfoActivity, which has no opener): updateRetire
        signIn("drop-tess");
        // The post sends courseId, classId and retire=1 as a form body, under the account signed
        // in just above.
        HttpURLConnection post = (HttpURLConnection) new URL("http://mooc1-api.learnhub.example/teachingClassManage/updateRetire?").openConnection();
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(("courseId=" + courseId + "&classId=" + code.getClazzid() + "&retire=1").getBytes(StandardCharsets.UTF_8));
        }
        // The answer must hold "status":true before the student tries again.
        assertTrue(new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"status\":true"));

        signIn("drop-sid");
        // With the switch on, the drop shows the Deleted toast, and the server's class data for
        // the student no longer holds the key.
        assertEquals("Deleted", dropFromMyCourses(key));
        assertFalse(get("http://mobilelearn.example/apis/course/backClazzData").contains(key));

        // the list's footer Dropped courses lists it; its Rejoin, confirmed, puts it back in the student's courses
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyCourseActivity.class).putExtra("toolBar", 1).putExtra("mode", 26928);
        MyCourseActivity activity = Robolectric.buildActivity(MyCourseActivity.class, intent).setup().get();
        // The footer only starts the dropped courses screen, so the started intent is built into
        // an AlreadyDropClassActivity by hand, as Robolectric does not launch it.
        list(activity.getSupportFragmentManager().getFragments()).dropCourseFooter.performClick();
        AlreadyDropClassActivity dropped = Robolectric.buildActivity(AlreadyDropClassActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // The dropped list must load exactly the one class dropped above.
        await(() -> dropped.adapter.getItemCount() == 1);
        assertEquals(key, dropped.adapter.getItem(0).getKey());
        // Rejoin asks first, and OK on its dialog sends it; the row leaves the dropped list once
        // that is done.
        dropped.showRejoinDialog(dropped.adapter.getItem(0)); // its swipe button Rejoin
        ((CustomerDialog) ShadowDialog.getLatestDialog()).okButton.performClick();
        await(() -> dropped.adapter.getItemCount() == 0);
        assertEquals(0, dropped.adapter.getItemCount());
        // The key appears again as a "key" field in the student's class data, so the rejoin
        // reached the server.
        assertTrue(get("http://mobilelearn.example/apis/course/backClazzData").contains("\"key\":\"" + key + "\""));
    }
}
