/*
 * Drives the teacher's My courses page under Robolectric. It finds the course list fragment nested
 * in its hub, calls the swipe actions on it directly, and waits for MyCourseManager's list to show
 * the server's answer. Each test starts the app through ClassJobsTest.startApp and signs in its
 * own account before making courses over HTTP, so the lists of different tests don't mix. listed
 * and listedState read the manager's list rather than the views, so they see the state after the
 * latest load. Two tests check single widgets: keyword highlighting and the footer's help tap.
 */
package course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import androidx.fragment.app.Fragment;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.course.ui.MyCourseActivity;
import com.elnoren.mobile.course.ui.MyCourseFragment;
import com.elnoren.mobile.course.ui.MyCourseHubFragment;
import com.elnoren.mobile.course.ui.adapter.RvResCourseAdapterNew;
import com.elnoren.mobile.course.ui.view.CourseTipsFooter;
import com.elnoren.mobile.resource.MyCourseManager;
import com.elnoren.mobile.resource.Resource;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My courses' swipe buttons on a taught course, as its teacher uses them: End course and Reopen course, Stick and Unstick. */
@RunWith(RobolectricTestRunner.class)
public class CourseListJobTest {

    @Before
    public void start() {
        ClassJobsTest.startApp();
    }

    /** the course list fragment of the page, inside its hub */
    private static MyCourseFragment list(List<Fragment> fragments) {
        // Searches depth-first through each fragment and then its child fragments. It returns the
        // first MyCourseFragment found, or null when none is attached.
        for (Fragment f : fragments) {
            if (f instanceof MyCourseFragment) return (MyCourseFragment) f;
            MyCourseFragment inner = list(f.getChildFragmentManager().getFragments());
            if (inner != null) return inner;
        }
        return null;
    }

    /** the names of the signed-in teacher's courses, in the list's order after its latest load */
    private static String listed() {
        StringBuilder names = new StringBuilder();
        // Names are joined by single spaces and trimmed, so "Optics Acoustics" means Optics is
        // first in the list.
        for (Resource r : MyCourseManager.getInstance().getCourseList()) names.append(((Course) r.getContents()).name).append(' ');
        return names.toString().trim();
    }

    /** the state of the signed-in teacher's course, as the list has it after its latest load */
    private static int listedState() {
        List<Resource> courses = MyCourseManager.getInstance().getCourseList();
        // An empty list gives -1, which no wait here accepts, so the polling continues until the
        // list has loaded. Only the first course is read; the tests using this have a single
        // course.
        return courses.isEmpty() ? -1 : ((Course) courses.get(0).getContents()).coursestate;
    }

    /** the row's End course (or Reopen course) confirmed: the answer's toast */
    private static String endOrReopen(MyCourseFragment page) throws InterruptedException {
        ShadowToast.reset();
        // The same confirmation serves both ending and reopening. The toast that follows tells
        // which one the server did.
        page.confirmEndCourse(MyCourseManager.getInstance().getCourseList().get(0));
        ((CustomerDialog) ShadowDialog.getLatestDialog()).okButton.performClick();
        CourseJobsTest.await(() -> CourseJobsTest.toastText() != null);
        return CourseJobsTest.toastText();
    }

    @Test
    public void aKeywordWithASpaceIsHighlightedInACourseName() {
        SpannableString name = new RvResCourseAdapterNew(RuntimeEnvironment.getApplication(), new ArrayList<>())
                .highlightText("Optics", "tic s");
        ForegroundColorSpan[] spans = name.getSpans(0, name.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        // A span end of 6, the full length of "Optics", shows that the highlight runs to the
        // name's last letter.
        assertEquals(6, name.getSpanEnd(spans[0]));
    }

    @Test
    public void theListFootersTapReachesItsHelpListener() {
        boolean[] helped = {false};
        CourseTipsFooter footer = new CourseTipsFooter(RuntimeEnvironment.getApplication());
        footer.setListener(() -> helped[0] = true);
        footer.performClick();
        assertTrue(helped[0]);
    }

    @Test
    public void theTeacherEndsACourseAndReopensIt() throws Exception {
        ClassJobsTest.signIn("enid");
        ClassJobsTest.get("http://mooc1-api.learnhub.example/phone/coursecontroller/create?name=Optics");
        // as the Me tab's Courses opens it (CourseLauncher)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyCourseActivity.class).putExtra("toolBar", 1).putExtra("mode", 26928);
        MyCourseFragment page = list(Robolectric.buildActivity(MyCourseActivity.class, intent).setup().get().getSupportFragmentManager().getFragments());
        // The new course must first be listed as open (state 0) before the End course action is
        // tried.
        CourseJobsTest.await(() -> listedState() == 0);

        assertEquals("The course has ended", endOrReopen(page));
        CourseJobsTest.await(() -> listedState() == 1); // the list, loaded again, shows it Ended
        // The same action on an ended course reopens it, and the list goes back to state 0.
        assertEquals("The course is open again", endOrReopen(page));
        CourseJobsTest.await(() -> listedState() == 0);
    }

    @Test
    public void theTurnedPageKeepsOneCourseList() throws Exception {
        ClassJobsTest.signIn("rory");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyCourseActivity.class).putExtra("toolBar", 1).putExtra("mode", 26928);
        ActivityController<MyCourseActivity> page = Robolectric.buildActivity(MyCourseActivity.class, intent).setup();
        // Recreating the activity reruns its setup. After that exactly one hub fragment must be
        // attached, not a second one added on top of the restored one.
        page.recreate(); // the phone turned
        int hubs = 0;
        for (Fragment f : page.get().getSupportFragmentManager().getFragments()) if (f instanceof MyCourseHubFragment) hubs++;
        assertEquals(1, hubs);
    }

    @Test
    public void aStuckCourseStaysAboveANewerOneUntilUnstuck() throws Exception {
        ClassJobsTest.signIn("stella");
        ClassJobsTest.get("http://mooc1-api.learnhub.example/phone/coursecontroller/create?name=Optics");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyCourseActivity.class).putExtra("toolBar", 1).putExtra("mode", 26928);
        MyCourseActivity activity = Robolectric.buildActivity(MyCourseActivity.class, intent).setup().get();
        MyCourseFragment page = list(activity.getSupportFragmentManager().getFragments());
        CourseJobsTest.await(() -> listed().equals("Optics"));

        page.toggleStick(MyCourseManager.getInstance().getCourseList().get(0)); // its first swipe button
        // The stick takes effect once the reloaded list reports topsign 1 on that course.
        CourseJobsTest.await(() -> MyCourseManager.getInstance().getCourseList().get(0).getTopsign() == 1);
        // a newer course, then the list loaded again as the course creation screen has it
        ClassJobsTest.get("http://mooc1-api.learnhub.example/phone/coursecontroller/create?name=Acoustics");
        // Reloads so the list holds both courses. The stuck Optics must stay first even though
        // Acoustics was made later.
        MyCourseManager.getInstance().fetchCourses(activity, activity);
        CourseJobsTest.await(() -> listed().equals("Optics Acoustics"));

        page.toggleStick(MyCourseManager.getInstance().getCourseList().get(0));
        // Once unstuck, the newer Acoustics comes first, which shows the unstuck order puts newer
        // courses on top.
        CourseJobsTest.await(() -> listed().equals("Acoustics Optics"));
    }
}
