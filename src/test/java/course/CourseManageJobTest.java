/*
 * Opens a course's Manage page as its newly signed-in teacher and checks the settings switches and
 * the delete flow against the server's answers. signInWithACourse resets the database and account
 * singletons, logs in through the real login screen and makes a course over HTTP. open then waits
 * until the page's view model holds all four answers the page loads. Changes are checked by
 * opening the page again, or by fetching the teacher's course list through taught. Each check
 * therefore reads the server's state, not the switch the tap just flipped.
 */
package course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.lifecycle.ViewModelProvider;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.ui.CourseManageActivity;
import com.elnoren.mobile.course.viewmodel.CourseManageViewModel;
import com.elnoren.mobile.study.account.LoginActivity;
import com.elnoren.mobile.study.account.StudyCertificationDelegate;
import com.elnoren.study.account.AccountManager;
import com.kyleduo.switchbutton.SwitchButton;

import app.database.DatabaseManager;
import app.resource.db.CourseResourceTable;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Course manage, as its teacher opens it: the page reads the course's settings without an error, keeps its cover and task sync switches and deletes the course. */
@RunWith(RobolectricTestRunner.class)
public class CourseManageJobTest {

    /** opens the page and waits for what it reads: the course, its teaching team and its task publishing mode (twice) */
    private CourseManageActivity open(Course course) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseManageActivity.class);
        intent.putExtra("course", (android.os.Parcelable) course);
        CourseManageActivity page = Robolectric.buildActivity(CourseManageActivity.class, intent).setup().get();
        // A provider on the page itself returns the view model the page already created, so the
        // waits below see the page's own LiveData.
        CourseManageViewModel model = new ViewModelProvider(page).get(CourseManageViewModel.class);
        // Waits until all four LiveData hold a value. The task publishing mode is read twice, once
        // for publishing and once for saving.
        CourseJobsTest.await(() -> model.getCourseInfoLiveData().getValue() != null
                && model.getTeacherManageLiveData().getValue() != null
                && model.getTaskPublishLiveData().getValue() != null && model.getTaskSaveLiveData().getValue() != null);
        // For a new course the publish answer must have status 1 and data 0.
        assertEquals(1, model.getTaskPublishLiveData().getValue().getStatus());
        assertEquals(0, model.getTaskPublishLiveData().getValue().getData()); // no mode set yet
        return page;
    }

    /** signs NAME in (a new account) and makes the course Optics, taught by NAME */
    private static Course signInWithACourse(String name) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        DatabaseManager.DEFAULT_VERSION = 243;
        // As in CourseJobsTest.signIn, the database singleton is rebuilt over this test's
        // application.
        DatabaseManager.instance2 = null;
        DatabaseManager.getInstance2(app).init("elnoren.db", new Class[]{CourseResourceTable.class});
        // Clearing the account singleton lets createInstanceWith build a new manager with the
        // certification delegate, instead of reusing an earlier test's one.
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new StudyCertificationDelegate(app), null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText(name);
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        // Login has finished once the manager is no longer a guest; the course request below then
        // runs as that account.
        CourseJobsTest.await(() -> !manager.isGuest());
        JSONObject made;
        try (InputStream in = new URL("http://mooc1-api.learnhub.example/phone/coursecontroller/create?name=Optics").openStream()) {
            made = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        Course course = new Course();
        // The new course's id is read from data.id in the creation answer.
        course.id = made.getJSONObject("data").getString("id");
        course.name = "Optics";
        return course;
    }

    @Test
    public void theCoverSwitchShowsAndKeepsTheCoursesSetting() throws Exception {
        Course course = signInWithACourse("cora");
        ShadowToast.reset();
        CourseManageActivity page = open(course);
        SwitchButton cover = page.findViewById(R.id.logo_switch_button);
        assertTrue(cover.isChecked()); // a new course shows its cover
        assertNull(CourseJobsTest.toastText()); // every setting the page reads is answered
        // the teaching team's answer shows Import and Export course to the course's creator
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_import_course).getVisibility());

        // Tapping flips the switch and sends the change; the toast reports the server's answer.
        cover.performClick();
        CourseJobsTest.await(() -> CourseJobsTest.toastText() != null);
        assertEquals("The course cover is hidden", CourseJobsTest.toastText());

        // A new page reads the cover setting from the server again, so an unchecked switch means
        // the change was stored.
        SwitchButton again = open(course).findViewById(R.id.logo_switch_button);
        assertFalse(again.isChecked());
    }

    @Test
    public void theTaskSyncSwitchOfACourseOfTwoClassesIsKept() throws Exception {
        Course course = signInWithACourse("sia");
        for (String name : new String[]{"Morning", "Evening"}) {
            Clazz clazz = new Clazz();
            // Each class is made for this course, and its id is taken from the clazzid extra of
            // the returned intent.
            clazz.id = ClassJobsTest.createClass(course.id, name).getStringExtra("clazzid");
            clazz.name = name;
            course.clazzList.add(clazz); // the course page hands Manage its course with the classes
        }
        CourseManageActivity page = open(course);
        // The task sync row is waited on because it becomes visible only after the page has
        // loaded, for this course with two classes.
        CourseJobsTest.await(() -> page.findViewById(R.id.rl_course_task_sync).getVisibility() == View.VISIBLE);
        SwitchButton sync = page.findViewById(R.id.task_sync_switch_button);
        assertFalse(sync.isChecked());

        ShadowToast.reset();
        sync.performClick();
        CourseJobsTest.await(() -> CourseJobsTest.toastText() != null);
        assertEquals("Tasks now go to all the course's classes", CourseJobsTest.toastText());
        // opened again, the page reads the switch back from the course (getSynActiveToOtherClassEnable)
        assertTrue(((SwitchButton) open(course).findViewById(R.id.task_sync_switch_button)).isChecked());
    }

    @Test
    public void deleteAsksFirstThenTakesTheCourseOutOfTheTeachersList() throws Exception {
        Course course = signInWithACourse("dora");
        course.role = 1; // its teacher, as the teaching list gives it
        CourseManageActivity page = open(course);
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_delete).getVisibility());
        page.findViewById(R.id.tv_delete).performClick();
        ((CustomerDialog) ShadowDialog.getLatestDialog()).cancelButton.performClick();
        assertFalse(page.isFinishing());
        // The id is matched with its quotes, so it counts only as a whole JSON string value and
        // not as part of a longer id.
        assertTrue(taught().contains("\"" + course.id + "\""));

        ShadowToast.reset();
        page.findViewById(R.id.tv_delete).performClick();
        ((CustomerDialog) ShadowDialog.getLatestDialog()).okButton.performClick();
        CourseJobsTest.await(page::isFinishing);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(page).getResultCode());
        // The result intent carries deleteCourse as true, which the screen that opened Manage
        // reads.
        assertTrue(shadowOf(page).getResultIntent().getBooleanExtra("deleteCourse", false));
        assertEquals(page.getString(R.string.show_delete_course_in_end), CourseJobsTest.toastText());
        // After the delete is confirmed, the course id must be gone from the teacher's list.
        assertFalse(taught().contains("\"" + course.id + "\""));
    }

    /** the signed-in teacher's course list, as My courses loads it */
    private static String taught() throws Exception {
        try (InputStream in = new URL("http://mobilelearn.example/apis/course/backClazzData").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
