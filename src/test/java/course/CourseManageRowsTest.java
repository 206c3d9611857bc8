/*
 * Exercises the course info, permission, clone and restart rows reached from a course's Manage
 * page. Each one drives the screen it opens and then reads the server back over HTTP. save is
 * shared by the edit, clone and restart flows, which are all CreateCourseActivity in a different
 * mode: it fills in a name and saves through the toolbar. Each test signs in its own account
 * through ClassJobsTest and makes its own Optics course first, then polls or reads until the
 * change appears.
 */
package course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.bean.CourseCloneJson;
import com.elnoren.mobile.course.ui.CourseManageActivity;
import com.elnoren.mobile.fanya.CourseTeacher;
import com.elnoren.mobile.fanya.ui.CourseAuthoritySettingActivity;
import com.elnoren.mobile.resource.ui.CreateCourseActivity;
import com.elnoren.study.account.AccountManager;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Rows of a course's Manage page as its teacher uses them: the course info, its permissions, its clone and its restart. */
@RunWith(RobolectricTestRunner.class)
public class CourseManageRowsTest {

    @Before
    public void start() {
        ClassJobsTest.startApp();
    }

    /** the course info page (or the clone page) with a name, saved with its right action */
    static Activity save(Intent intent, String name) {
        // Resetting toasts lets callers wait for this save's own toast. The page is returned
        // without waiting, so each caller waits on a toast or on the page finishing.
        ShadowToast.reset();
        Activity page = Robolectric.buildActivity(CreateCourseActivity.class, intent).setup().get();
        ((EditText) page.findViewById(R.id.et_course_name)).setText(name);
        ((CToolbar) page.findViewById(R.id.viewTitleBar)).getRightAction().performClick();
        return page;
    }

    @Test
    public void theTeacherEditsTheCourseSetsItsPermissionAndClonesIt() throws Exception {
        ClassJobsTest.signIn("kim");
        Course course = new Course();
        course.id = new JSONObject(ClassJobsTest.get("http://mooc1-api.learnhub.example/phone/coursecontroller/create?name=Optics"))
                .getJSONObject("data").getString("id");
        course.name = "Optics";
        course.teacherfactor = "kim";
        course.role = 1;
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), CreateCourseActivity.class)
                .putExtra("mode", CreateCourseActivity.MODE_EDIT).putExtra("course", (android.os.Parcelable) course);
        // An empty name is refused with a toast, and the page stays open.
        save(edit, "");
        CourseJobsTest.await(() -> CourseJobsTest.toastText() != null);
        assertEquals("Enter a course name", CourseJobsTest.toastText());
        course.schools = "Light and lenses"; // the page shows the course's description to edit
        // The course extra is put again so the reopened page carries the new description, saved
        // together with the name Optics I.
        Activity info = save(edit.putExtra("course", (android.os.Parcelable) course), "Optics I");
        CourseJobsTest.await(info::isFinishing);
        String read = ClassJobsTest.get("http://mooc1-api.learnhub.example/gas/course?id=" + course.id);
        // The body is the failure message, so a failed match shows what the server returned.
        assertTrue(read, read.contains("\"name\":\"Optics I\"") && read.contains("\"schools\":\"Light and lenses\""));

        // the creator's own permission: managing synced classrooms, kept on the server
        CourseTeacher me = new CourseTeacher();
        me.setUserId(AccountManager.getInstance().getAccount().getPuid());
        me.setRole(0);
        Intent rights = new Intent(RuntimeEnvironment.getApplication(), CourseAuthoritySettingActivity.class)
                .putExtra("course", (android.os.Parcelable) course).putExtra("teacher", me);
        CourseAuthoritySettingActivity page = Robolectric.buildActivity(CourseAuthoritySettingActivity.class, rights).setup().get();
        // Waits until the single permission entry has loaded; it starts closed, with openState 0.
        CourseJobsTest.await(() -> page.authoritySettings.size() == 1);
        assertEquals(0, page.authoritySettings.get(0).getOpenState());
        ShadowToast.reset();
        page.findViewById(R.id.switch_button).performClick();
        CourseJobsTest.await(() -> CourseJobsTest.toastText() != null);
        assertEquals("Allowed", CourseJobsTest.toastText());
        // A new page over the same intent reloads the setting, so openState 1 shows the server
        // kept the change.
        CourseAuthoritySettingActivity again = Robolectric.buildActivity(CourseAuthoritySettingActivity.class, rights).setup().get();
        CourseJobsTest.await(() -> again.authoritySettings.size() == 1);
        assertEquals(1, again.authoritySettings.get(0).getOpenState());

        // Copy for myself: the clone address the teaching team answer gives
        JSONObject team = new JSONObject(ClassJobsTest.get("http://mooc1-api.learnhub.example/teachingClassPhoneManage/phone/getTeacher?courseId=" + course.id));
        // The clone data comes from the teaching team answer's cloneJson, converted to
        // CourseCloneJson by Gson and passed as the cloneData extra.
        CourseCloneJson clone = new Gson().fromJson(team.getJSONObject("cloneJson").toString(), CourseCloneJson.class);
        Intent copy = new Intent(RuntimeEnvironment.getApplication(), CreateCourseActivity.class)
                .putExtra("mode", CreateCourseActivity.MODE_CLONE).putExtra("course", (android.os.Parcelable) course).putExtra("cloneData", clone);
        save(copy, "Optics II");
        // A request that throws while polling counts as not done yet, so the wait keeps going
        // instead of failing at once.
        CourseJobsTest.await(() -> {
            try {
                return ClassJobsTest.get("http://mobilelearn.example/apis/course/backClazzData").contains("Optics II");
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void restartMakesTheCourseAgainUnderTheNewNameAndKeepsTheOld() throws Exception {
        ClassJobsTest.signIn("rita");
        Course course = new Course();
        course.id = new JSONObject(ClassJobsTest.get("http://mooc1-api.learnhub.example/phone/coursecontroller/create?name=Optics"))
                .getJSONObject("data").getString("id");
        course.name = "Optics";
        course.role = 1; // its teacher, as the teaching list gives it
        Intent manage = new Intent(RuntimeEnvironment.getApplication(), CourseManageActivity.class).putExtra("course", (android.os.Parcelable) course);
        CourseManageActivity page = Robolectric.buildActivity(CourseManageActivity.class, manage).setup().get();
        page.findViewById(R.id.rl_restart).performClick();
        // The Restart row starts an activity; the test takes that intent and drives the screen
        // itself.
        Intent restart = shadowOf(page).getNextStartedActivity();
        assertEquals(CreateCourseActivity.MODE_RESTART, restart.getIntExtra("mode", 0));
        save(restart, "Optics 2027");
        CourseJobsTest.await(() -> {
            try {
                // Matching the quoted name finds only a course called exactly Optics 2027.
                return ClassJobsTest.get("http://mobilelearn.example/apis/course/backClazzData").contains("\"Optics 2027\"");
            } catch (Exception e) {
                return false;
            }
        });
        // With the quotes, "\"Optics\"" cannot be matched by Optics 2027, so this shows the old
        // course is still listed.
        assertTrue(ClassJobsTest.get("http://mobilelearn.example/apis/course/backClazzData").contains("\"Optics\""));
    }
}
