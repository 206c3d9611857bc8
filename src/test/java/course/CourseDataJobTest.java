/*
 * Drives the new-folder pages for a course's teaching resources and for its slides, and then
 * checks the backend's folder lists. Before each test, ClassJobsTest.startApp and
 * ClassJobsTest.signIn reset the app and pick the teacher, and each course is made with a direct
 * backend request. makeFolder and makeSlidesFolder each open a page, type a name, press the
 * toolbar's save and return the toast shown. The slide tests also pin and delete folders on the
 * slides page and pick a move target on the folder picker.
 */
package course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.course.ui.TeacherDataFolderActivity2;
import com.elnoren.mobile.fanya.ClassPPT;
import com.elnoren.mobile.fanya.ui.ClassPPTActivity;
import com.elnoren.mobile.fanya.ui.CreatePptFolderActivity;
import com.elnoren.mobile.fanya.ui.PptFolderFragment;
import com.elnoren.mobile.fanya.ui.PptFolderListActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The folders of a course's teaching resources and of its slides, made on their new folder pages as its teacher does. */
@RunWith(RobolectricTestRunner.class)
public class CourseDataJobTest {

    /**
     * Same fresh database and account manager as ClassJobsTest, with nobody signed in.
     */
    @Before
    public void start() {
        ClassJobsTest.startApp();
    }


    /** names a folder on the new folder page and saves it; the page's toast */
    static String makeFolder(String courseId, String name) throws InterruptedException {
        // Opens the page to make a folder, with an empty rootId for the course's top level.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherDataFolderActivity2.class)
                .putExtra("courseId", courseId).putExtra("rootId", "").putExtra("courseName", "Optics").putExtra("isFolder", true);
        // Cleared so the toast returned afterwards belongs to this save.
        ShadowToast.reset();
        Activity page = Robolectric.buildActivity(TeacherDataFolderActivity2.class, intent).setup().get();
        ((EditText) page.findViewById(R.id.editName)).setText(name);
        ((CToolbar) page.findViewById(R.id.toolBar)).getRightAction().performClick();
        // The page closes whether or not the folder was made, so the toast alone tells the two
        // cases apart, and it is null if none was shown.
        CourseJobsTest.await(page::isFinishing);
        return CourseJobsTest.toastText();
    }

    @Test
    public void foldersMadeOnTheNewFolderPageAreTheCoursesResources() throws Exception {
        ClassJobsTest.signIn("kim");
        String courseId = new JSONObject(ClassJobsTest.get("http://mooc1-api.learnhub.example/phone/coursecontroller/create?name=Optics"))
                .getJSONObject("data").getString("id");
        // Two different names succeed and a repeated one is refused.
        assertEquals("Created", makeFolder(courseId, "Labs"));
        assertEquals("Created", makeFolder(courseId, "Lectures"));
        assertEquals("Could not create", makeFolder(courseId, "Labs")); // the course has a folder of that name
        String list = ClassJobsTest.get("http://mooc1-api.learnhub.example/phone/data/teacher-datalist?courseId=" + courseId);
        // The repeat added nothing: the course has exactly two folders.
        assertEquals(2, new JSONObject(list).getJSONArray("data").length());
        // Compares positions in the raw response text, so Labs is listed ahead of Lectures.
        assertTrue(list.indexOf("Labs") < list.indexOf("Lectures"));
    }

    @Test
    public void aFolderThatCouldNotBeMadeIsNotReturnedAsMade() throws Exception {
        // A separate account, so this course and its folders are new.
        ClassJobsTest.signIn("kit");
        String courseId = new JSONObject(ClassJobsTest.get("http://mooc1-api.learnhub.example/phone/coursecontroller/create?name=Optics"))
                .getJSONObject("data").getString("id");
        assertEquals("Created", makeFolder(courseId, "Labs"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherDataFolderActivity2.class)
                .putExtra("courseId", courseId).putExtra("rootId", "").putExtra("courseName", "Optics").putExtra("isFolder", true);
        // The same page opened without makeFolder, so its result code can be read after it closes.
        Activity page = Robolectric.buildActivity(TeacherDataFolderActivity2.class, intent).setup().get();
        ((EditText) page.findViewById(R.id.editName)).setText("Labs");
        ((CToolbar) page.findViewById(R.id.toolBar)).getRightAction().performClick();
        CourseJobsTest.await(page::isFinishing);
        // A refused name still closes the page, but with RESULT_CANCELED, so whatever opened it is
        // not told a folder was made.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode()); // the folder list is not told of a new folder
    }

    /** names a folder of slides on its new folder page; the page's toast, and whether it closed */
    static String makeSlidesFolder(Course course, String name) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreatePptFolderActivity.class)
                .putExtra("course", (android.os.Parcelable) course);
        ShadowToast.reset();
        Activity page = Robolectric.buildActivity(CreatePptFolderActivity.class, intent).setup().get();
        ((EditText) page.findViewById(R.id.et_name)).setText(name);
        ((CToolbar) page.findViewById(R.id.toolBar)).getRightAction().performClick();
        CourseJobsTest.await(() -> CourseJobsTest.toastText() != null);
        return CourseJobsTest.toastText() + (page.isFinishing() ? "" : " (stays)");
    }

    @Test
    public void slideFoldersMadeOnTheirPageAreTheCoursesSlides() throws Exception {
        ClassJobsTest.signIn("kim");
        Course course = new Course();
        course.id = new JSONObject(ClassJobsTest.get("http://mooc1-api.learnhub.example/phone/coursecontroller/create?name=Optics"))
                .getJSONObject("data").getString("id");
        assertEquals("The folder was created", makeSlidesFolder(course, "Week1"));
        assertEquals("The folder has one of that name (stays)", makeSlidesFolder(course, "Week1"));
        // parentFolderId=0 asks for the course's top-level slide list, where Week1 comes first.
        String list = ClassJobsTest.get("http://mobile.example/widget/teachingPlan/getPPTFileList?parentFolderId=0&courseId=" + course.id);
        assertEquals("Week1", new JSONObject(list).getJSONObject("data").getJSONArray("list").getJSONObject(0).getString("title"));
    }

    /**
     * Pins one folder, deletes it, pins another, and checks the deleted folder does not come back.
     */
    @Test
    public void aStuckFolderDeletedStaysGoneWhenAnotherIsStuck() throws Exception {
        ClassJobsTest.signIn("kim");
        Course course = new Course();
        course.id = new JSONObject(ClassJobsTest.get("http://mooc1-api.learnhub.example/phone/coursecontroller/create?name=Optics"))
                .getJSONObject("data").getString("id");
        makeSlidesFolder(course, "Week1");
        makeSlidesFolder(course, "Week2");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassPPTActivity.class).putExtra("course", (android.os.Parcelable) course);
        android.view.View slides = Robolectric.buildActivity(ClassPPTActivity.class, intent).setup().get().getWindow().getDecorView();
        // The slides page loads asynchronously; Week2 visible means both folders are listed.
        CourseJobsTest.await(() -> ClassJobsTest.shown(slides, "Week2") != null);
        // Week1's Stick, then its Delete (the page drops quick repeats, so each a while after the last), then Week2's Stick
        ClassJobsTest.tap(ClassJobsTest.shown(slides, "Stick"));
        CourseJobsTest.await(() -> ClassJobsTest.shown(slides, "Unpin") != null);
        // Each later tap comes three shadow-clock seconds after the one before, so none is dropped
        // as a quick repeat.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(3));
        ClassJobsTest.tap(ClassJobsTest.shown(slides, "Delete"));
        ((com.elnoren.core.widget.CustomerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).okButton.performClick();
        CourseJobsTest.await(() -> ClassJobsTest.shown(slides, "Week1") == null);
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(3));
        // Week1 is gone, so the only Stick left is Week2's.
        ClassJobsTest.tap(ClassJobsTest.shown(slides, "Stick"));
        CourseJobsTest.await(() -> ClassJobsTest.shown(slides, "Unpin") != null);
        // After the second pin, Week1 still does not reappear in the list.
        assertEquals(null, ClassJobsTest.shown(slides, "Week1"));
    }

    @Test
    public void aFolderInAFolderIsMovedToTheTopPickedOnTheFolderPage() throws Exception {
        ClassJobsTest.signIn("kim");
        Course course = new Course();
        course.id = new JSONObject(ClassJobsTest.get("http://mooc1-api.learnhub.example/phone/coursecontroller/create?name=Optics"))
                .getJSONObject("data").getString("id");
        makeSlidesFolder(course, "Week1");
        String slides = "http://mobile.example/widget/teachingPlan/";
        ClassPPT week1 = new ClassPPT();
        // Week1's aid is the first entry in the course's top-level list.
        week1.setAid(new JSONObject(ClassJobsTest.get(slides + "getPPTFileList?parentFolderId=0&courseId=" + course.id))
                .getJSONObject("data").getJSONArray("list").getJSONObject(0).getLong("aid"));
        // Both folders get type 4 before they are parcelled for the picker.
        week1.setType(4);
        // Labs is made inside Week1 directly on the backend, with Week1's aid as its parent.
        ClassJobsTest.get(slides + "createPPTFolder?courseId=" + course.id + "&name=Labs&shareType=1&parentFolderId=" + week1.getAid());
        ClassPPT labs = new ClassPPT();
        labs.setAid(new JSONObject(ClassJobsTest.get(slides + "getPPTFileList?parentFolderId=" + week1.getAid() + "&courseId=" + course.id))
                .getJSONObject("data").getJSONArray("list").getJSONObject(0).getLong("aid"));
        labs.setType(4);

        // Labs, in Week1, is to be moved: the folder page's top row is the course's top level
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PptFolderListActivity.class)
                .putExtra("course", (android.os.Parcelable) course).putExtra("parentFolder", week1)
                .putParcelableArrayListExtra("moveList", new ArrayList<>(List.of(labs)));
        // The picker opens on Week1's level with Labs as the folder to move.
        PptFolderListActivity picker = Robolectric.buildActivity(PptFolderListActivity.class, intent).setup().get();
        PptFolderFragment folders = picker.hubFragment.fragment;
        // Two rows are expected; the first, at position 0, stands for the course's top level.
        CourseJobsTest.await(() -> folders.folders.size() == 2);
        folders.itemClickListener.onItemClick(null, 0);
        // The picked folder comes back in the picker's result intent, and its aid is the move
        // target.
        ClassPPT top = shadowOf(picker).getResultIntent().getParcelableExtra("folder");
        JSONObject moved = new JSONObject(ClassJobsTest.get(slides + "movePPTFiles?activeIds=" + labs.getAid()
                + "&fromFileId=" + week1.getAid() + "&toFileId=" + top.getAid() + "&courseId=" + course.id));
        // Uses msg when the response has it and falls back to errorMsg, so a failed move shows its
        // error text in the assertion.
        assertEquals("Moved", moved.optString("msg", moved.optString("errorMsg")));
    }
}
