/*
 * Drives the course chapter and introduction screens under Robolectric and checks the course data
 * they leave on the backend. signIn runs before each test. It resets the database singleton for
 * that test's application and installs an account with a random numeric puid, so every course a
 * test makes belongs to that account. Courses are made with create, changed by clicking through
 * real screens, then read back through CourseRepository with load, which waits on a LiveData until
 * its Resource2 stops loading. The other course tests in this package reuse the static helpers
 * await, toastText, create and load.
 */
package course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;

import com.elnoren.android.widget.ToastView;
import com.elnoren.fanya.aphone.ui.course.AddCourseUnitActivity;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.persistence.CourseRepository;
import com.elnoren.mobile.fanya.ui.EditCourseIntroduceActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import app.database.DatabaseManager;
import app.resource.db.CourseResourceTable;
import app.net2.Resource2;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import study.FollowTest;

/** The course jobs against the backend stand-in (stubs/server/Course): chapters and the introduction. */
@RunWith(RobolectricTestRunner.class)
public class CourseJobsTest {

    /**
     * The signed-in account's uid and puid, set anew before each test and passed to the screens
     * and repository calls as the person id.
     */
    private String puid;

    @Before
    public void signIn() {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app); // the application does this at start
        // the version DbConfig gives the databases when the app starts (DbConfig waits for group and note tables)
        DatabaseManager.DEFAULT_VERSION = 243;
        // Clearing the singleton first makes getInstance2 build over this test's application
        // rather than keep the instance made for an earlier test's one.
        DatabaseManager.instance2 = null; // each test has its own application
        DatabaseManager.getInstance2(app).init("elnoren.db", new Class[]{CourseResourceTable.class});
        AccountManager.createInstance(app, null);
        Account account = new Account();
        // Gives a value from 62000000 to 62099999; for example, a random value of 0.5 gives
        // 62050000. This keeps tests in one run from sharing an account id in most cases.
        puid = String.valueOf(62000000 + (int) (Math.random() * 100000));
        account.setUid(puid);
        account.setPuid(puid);
        account.setFid("1000");
        AccountManager.getInstance().account = account;
    }

    /**
     * Polls through FollowTest.await, then asserts the condition itself. A wait that gives up
     * therefore fails here with "timed out", instead of letting later assertions fail on stale
     * state.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        FollowTest.await(done);
        assertTrue("timed out", done.getAsBoolean());
    }

    /** the text of the app's last toast (CxToast shows it in its own ToastView) */
    static String toastText() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        // Returns null when no toast has been shown since the last ShadowToast.reset, and callers
        // wait on that null as "no answer yet". The cast relies on the toast's view being a
        // ToastView.
        return toast == null ? null : String.valueOf(((ToastView) toast.getView()).getText());
    }

    /** a course (and a class of it) as the course creation screen makes them */
    static JSONObject create(String query) throws Exception {
        // The query is put into the URL as given, so callers write spaces as + (Class+1). The
        // whole body is read as UTF-8 and parsed as one JSON object, which carries courseId and,
        // when a class is named, clazzId.
        try (InputStream in = new URL("http://backend.local/course/create?" + query).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    static <T> T load(LiveData<Resource2<T>> data) throws InterruptedException {
        AtomicReference<Resource2<T>> last = new AtomicReference<>();
        // The observer keeps only the latest emission. The value returned is the first one that is
        // not loading at the moment a poll checks, and load returns that resource's data whatever
        // its other state.
        data.observeForever(last::set);
        await(() -> last.get() != null && !last.get().isLoading());
        return last.get().data;
    }

    private AppCompatActivity owner() {
        // A new, fully set-up activity serves as the lifecycle owner that the repository calls
        // take.
        return Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private Course course(String courseId) throws InterruptedException {
        // Loads the course detail for the signed-in puid and blocks until that load is no longer
        // loading.
        return load(CourseRepository.getInstance().getCourseDetail(puid, courseId, owner(), () -> { }));
    }

    private static List<String> names(List<Knowledge> list) {
        List<String> names = new ArrayList<>();
        for (Knowledge k : list) names.add(k.name);
        return names;
    }

    /** adds one chapter through the add-chapter screen; returns whether the screen finished with OK */
    private boolean addChapter(String courseId, String afterId, String name) throws InterruptedException {
        // With a null chapterId the new chapter goes last: the first test adds Light and then
        // Lenses, and reads them back in that order.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddCourseUnitActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("chapterId", afterId);
        intent.putExtra("personId", puid);
        // Resetting first lets the wait below tell a toast from this screen apart from one left by
        // an earlier call.
        ShadowToast.reset();
        Activity screen = Robolectric.buildActivity(AddCourseUnitActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.et_name)).setText(name);
        screen.findViewById(R.id.btnRight).performClick();
        // Waits for either outcome, the screen finishing or a toast while it stays open. The
        // result is true only when the screen finished with RESULT_OK.
        await(() -> screen.isFinishing() || ShadowToast.getLatestToast() != null);
        return screen.isFinishing() && shadowOf(screen).getResultCode() == Activity.RESULT_OK;
    }

    @Test
    public void chaptersAddedOnTheAddScreenAreTheCoursesChaptersInTheirOrder() throws Exception {
        String courseId = create("name=Optics&teacher=Lin").getString("courseId");
        assertTrue(addChapter(courseId, null, "Light"));
        assertTrue(addChapter(courseId, null, "Lenses"));
        Course course = course(courseId);
        assertEquals("Optics", course.name);
        assertEquals(List.of("Light", "Lenses"), names(course.chapterRootList));

        // a chapter put after the first one comes between the two
        assertTrue(addChapter(courseId, course.chapterRootList.get(0).id, "Mirrors"));
        // Chapter ids come from the reloaded course, so the id of Light is the server's own and
        // not one made up in the test.
        assertEquals(List.of("Light", "Mirrors", "Lenses"), names(course(courseId).chapterRootList));

        // after a chapter the course doesn't have: refused, the screen stays and says why
        assertFalse(addChapter(courseId, "404", "Prisms"));
        assertEquals("no such chapter", toastText());
        // chapterList still holds three entries, so the refused Prisms chapter was not stored even
        // in part.
        assertEquals(3, course(courseId).chapterList.size());
    }

    @Test
    public void theIntroductionSavedOnItsScreenIsTheCoursesIntroduction() throws Exception {
        JSONObject made = create("name=Algebra&teacher=Wu&clazz=Class+1");
        Course course = new Course();
        course.id = made.getString("courseId");
        course.name = "Algebra";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditCourseIntroduceActivity.class);
        // Only id and name are set on the parcelled course; that is all the introduction screen is
        // given here.
        intent.putExtra("course", (android.os.Parcelable) course);
        ActivityController<EditCourseIntroduceActivity> controller = Robolectric.buildActivity(EditCourseIntroduceActivity.class, intent).setup();
        EditCourseIntroduceActivity screen = controller.get();
        ((EditText) screen.findViewById(R.id.et_content)).setText("Groups, rings and fields.");
        CToolbar toolbar = screen.findViewById(R.id.toolBar);
        // Saving is bound to the toolbar's right action, not to a button in the layout.
        toolbar.getRightAction().performClick();
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // The introduction is read back through the class detail, whose course carries
        // infocontent, using the clazzId from create.
        Clazz clazz = load(CourseRepository.getInstance().getClazzDetail(made.getString("clazzId"), puid, owner(), () -> { }));
        assertNotNull(clazz.course);
        assertEquals("Groups, rings and fields.", clazz.course.infocontent);
    }

    @Test
    public void aStudentsChapterProgressCountsEachFinishedJobOnceWhenTheChaptersLoadAgain() {
        // the student's course page sets the chapters it loads and works out their state (StudentCourseViewModel),
        // at its first load and again at each reload; the header shows jobFinishCount of jobcount
        Knowledge part = new Knowledge();
        part.layer = 1;
        Knowledge chapter = new Knowledge();
        chapter.layer = 2;
        chapter.status = "open";
        chapter.jobcount = 3;
        chapter.jobUnfinishedCount = 1;
        Course course = new Course();
        course.chapterList = new ArrayList<>(List.of(part, chapter));
        Clazz clazz = new Clazz();
        // Called twice, as at a first load and then a reload. The totals must come from the
        // chapters and not be added to what the first call left: 3 jobs, 3 − 1 = 2 finished, and
        // not 4.
        course.calShowStatus(clazz);
        course.calShowStatus(clazz);
        assertEquals(3, course.jobcount);
        assertEquals(2, course.jobFinishCount);
    }
}
