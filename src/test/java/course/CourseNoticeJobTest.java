/*
 * Drives the teacher's course page, a class page and the notice editor under Robolectric to check
 * three notice paths. A notice written from one course's notice list is expected to appear in that
 * course's list and not in another course's list. A notice published from a class page is expected
 * to reach a student who joined that class by invite code. Removing the last receiver with
 * backspace is expected to drop that receiver from the editor's class-task JSON. Accounts are
 * switched with signIn, so each step acts as whichever account signed in last, and all waiting
 * goes through the shared await or through drawn.
 */
package course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.FragmentContainerActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.fanya.ui.ClassTaskActivity;
import com.elnoren.mobile.fanya.ui.TeacherCourseActivity;
import com.elnoren.mobile.login.ui.InvitationCodeActivity;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The course page's Notices: the course's own notice list, whose New writes a notice that the list then holds; a
 * class page's Publish, Notice sends one to the class, which its students get.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseNoticeJobTest {

    /** taps the course page's Notices and opens the list it starts */
    static ListView courseNotices(String courseId) throws Exception {
        // The course carries only its id; everything else on the page comes from what the page
        // loads for that id.
        Course course = new Course();
        course.id = courseId;
        // The cast selects the Parcelable overload of putExtra, so the course goes in as a
        // Parcelable extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherCourseActivity.class).putExtra("course", (android.os.Parcelable) course);
        Activity page = Robolectric.buildActivity(TeacherCourseActivity.class, intent).setup().get();
        // The Notices row appears only after the page has loaded, so the lookup waits for it
        // first.
        CourseJobsTest.await(() -> ClassJobsTest.shown(page.getWindow().getDecorView(), "Notices") != null);
        // The match is the label itself; the loop below climbs its parents to the first one that
        // has a click listener, which is the clickable row.
        View row = ClassJobsTest.shown(page.getWindow().getDecorView(), "Notices");
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        // An effectively final copy is needed because row is reassigned above and the lambda below
        // must capture it.
        View notices = row;
        // A one-element array lets the lambda store the intent it finds.
        Intent[] opened = new Intent[1];
        // until the page has loaded the course's classes, it asks for a class first and opens nothing
        CourseJobsTest.await(() -> {
            // The click is repeated on every poll, because clicks made before the classes load
            // start nothing useful.
            notices.performClick();
            // Drains the started intents and skips any that lack a "fragment" extra, so an intent
            // started by the page's own load is not mistaken for the list.
            do opened[0] = shadowOf(page).getNextStartedActivity(); // not what the page's load started
            while (opened[0] != null && !opened[0].hasExtra("fragment"));
            // A false result makes await poll again, which clicks again.
            return opened[0] != null;
        });
        // Robolectric records started intents but does not launch them, so the list screen is
        // built from the captured intent.
        FragmentContainerActivity list = Robolectric.buildActivity(FragmentContainerActivity.class, opened[0]).setup().get();
        // The null check guards the moment before the layout exists; a hidden pbWait means the
        // first load has finished.
        CourseJobsTest.await(() -> list.findViewById(R.id.pbWait) != null && list.findViewById(R.id.pbWait).getVisibility() != View.VISIBLE);
        // The adapter also counts footer views, so callers subtract getFooterViewsCount to get the
        // number of notices.
        return list.findViewById(R.id.listView);
    }

    @Test
    public void aNoticeWrittenFromTheCoursesNoticesIsListedThereOnly() throws Exception {
        // The first account is signed in only to read its puid, which is then picked as the
        // receiver; the second account owns both courses.
        ClassJobsTest.startApp();
        ClassJobsTest.signIn("course-nia");
        String nia = AccountManager.getInstance().getAccount().getPuid();
        ClassJobsTest.signIn("course-noa");
        String optics = new JSONObject(ClassJobsTest.get("http://mooc1-api.learnhub.example/phone/coursecontroller/create?name=Optics"))
                .getJSONObject("data").getString("id");
        String algebra = new JSONObject(ClassJobsTest.get("http://mooc1-api.learnhub.example/phone/coursecontroller/create?name=Algebra"))
                .getJSONObject("data").getString("id");
        // Each course gets a class so that tapping Notices opens the list instead of asking for a
        // class.
        ClassJobsTest.createClass(optics, "Morning");
        ClassJobsTest.createClass(algebra, "Evening");

        ListView empty = courseNotices(optics);
        assertEquals(0, empty.getAdapter().getCount() - empty.getFooterViewsCount());
        ((View) empty.getParent()).getRootView().findViewById(R.id.btnRight).performClick();
        // The list's context is its container activity, so New's editor intent is read from that
        // activity.
        Activity listPage = (Activity) empty.getContext();
        CreateNoticeEditorActivity editor = Robolectric.buildActivity(CreateNoticeEditorActivity.class,
                shadowOf(listPage).getNextStartedActivity()).setup().get();
        ContactPersonInfo person = new ContactPersonInfo();
        person.setPuid(nia);
        person.setName("course-nia");
        SelPersonInfo picked = new SelPersonInfo();
        picked.addPersonList(Collections.singletonList(person));
        // Calls the result handler directly with a one-person selection, as if the receiver picker
        // had returned.
        editor.onActivityResult(CreateNoticeEditorActivity.REQUEST_RECEIVER, Activity.RESULT_OK, new Intent().putExtra("selPersonInfo", picked));
        ((EditText) editor.findViewById(R.id.et_title)).setText("Lab moved");
        // the editor's body is a web page: its answer, as the page's script hands it in
        editor.editorFragment.deliverData(new EditorData(), "\"\"", "\"<p>To room 4</p>\"", "\"To room 4\"", "", false, 1);
        // The editor finishing is the sign that the send completed.
        CourseJobsTest.await(editor::isFinishing);

        // A fresh list screen is opened so that it reloads from the backend instead of showing the
        // earlier empty load.
        ListView listed = courseNotices(optics);
        // The count is polled because the list fills asynchronously.
        CourseJobsTest.await(() -> listed.getAdapter().getCount() - listed.getFooterViewsCount() == 1);
        assertEquals("Lab moved", ((NoticeInfo) listed.getAdapter().getItem(0)).getTitle());
        // Algebra's list stays empty, so notices are kept per course.
        ListView other = courseNotices(algebra);
        assertTrue(other.getAdapter().getCount() - other.getFooterViewsCount() == 0);
    }

    @Test
    public void theClassPagesPublishNoticeReachesTheClasssStudents() throws Exception {
        ClassJobsTest.startApp();
        ClassJobsTest.signIn("course-noe");
        String optics = new JSONObject(ClassJobsTest.get("http://mooc1-api.learnhub.example/phone/coursecontroller/create?name=Optics"))
                .getJSONObject("data").getString("id");
        Intent created = ClassJobsTest.createClass(optics, "Morning");
        // The class id comes from the intent that createClass returned, and its QR-code extra
        // provides the invite code used below.
        String morning = created.getStringExtra("clazzid");
        // a student joins the class by its invite code
        ClassJobsTest.signIn("course-nel");
        Activity codePage = Robolectric.buildActivity(InvitationCodeActivity.class).setup().get();
        ((EditText) codePage.findViewById(R.id.etInvitationCode)).setText(((CourseQrCode) created.getParcelableExtra("ClassQRCode")).getInvitecode());
        codePage.findViewById(R.id.btnValidInviteCode).performClick();
        CourseJobsTest.await(codePage::isFinishing);
        // The teacher signs back in before the class page is opened.
        ClassJobsTest.signIn("course-noe");
        // the class row on the course page opens the class's page with the course's authority, which the page loads
        androidx.appcompat.app.AppCompatActivity owner = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        java.util.concurrent.atomic.AtomicReference<com.elnoren.mobile.fanya.CourseAuthority> authority = new java.util.concurrent.atomic.AtomicReference<>();
        new androidx.lifecycle.ViewModelProvider(owner).get(com.elnoren.mobile.fanya.viewmodel.TeacherCourseModel.class)
                .loadCourseAuthority(optics, owner, () -> { }).observeForever(authority::set);
        CourseJobsTest.await(() -> authority.get() != null);
        Intent row = new Intent(RuntimeEnvironment.getApplication(), ClassTaskActivity.class).putExtra("clazzid", morning)
                .putExtra("courseid", optics).putExtra("courseAuthority", (android.os.Parcelable) authority.get());
        ClassTaskActivity tasks = Robolectric.buildActivity(ClassTaskActivity.class, row).setup().get();
        // The add button is shown only after the class page has loaded.
        CourseJobsTest.await(() -> tasks.addTaskView.isShown());
        tasks.addTaskView.performClick();
        // The task panel lays out its entries on a frame, so drawn runs frames instead of only
        // polling.
        drawn(() -> ClassJobsTest.shown(tasks.panelView, "Notice") != null);
        ClassJobsTest.tap(ClassJobsTest.shown(tasks.panelView, "Notice"));
        // the notice editor, addressed to the class and tagged with its course
        CreateNoticeEditorActivity editor = Robolectric.buildActivity(CreateNoticeEditorActivity.class,
                shadowOf(tasks).getNextStartedActivity()).setup().get();
        CourseJobsTest.await(() -> ClassJobsTest.shown(editor.getWindow().getDecorView(), "Morning") != null);
        // The course name appears between the two escaped bracket characters, which is how the
        // notice is tagged with its course.
        assertTrue(ClassJobsTest.shown(editor.getWindow().getDecorView(), "\u300aOptics\u300b") != null);
        ((EditText) editor.findViewById(R.id.et_title)).setText("Lab moved");
        editor.editorFragment.deliverData(new EditorData(), "\"\"", "\"<p>Room 204</p>\"", "\"Room 204\"", "", false, 1);
        CourseJobsTest.await(editor::isFinishing);

        // sent to the class (toclazzids): its student finds it in their notice list
        ClassJobsTest.signIn("course-nel");
        // With no extras, the list shows the notices of the signed-in student.
        ListView mine = Robolectric.buildActivity(NoticeListActivity.class).setup().get().findViewById(R.id.listView);
        CourseJobsTest.await(() -> mine.getAdapter() != null && mine.getAdapter().getCount() > 1); // the notice and the "Load more" footer
        assertEquals("Lab moved", ((NoticeInfo) mine.getAdapter().getItem(0)).getTitle());
    }

    @Test
    public void aStudentTakenOffACourseNoticeIsNoLongerItsReceiver() throws Exception {
        ClassJobsTest.startApp();
        ClassJobsTest.signIn("course-nim");
        String optics = new JSONObject(ClassJobsTest.get("http://mooc1-api.learnhub.example/phone/coursecontroller/create?name=Optics"))
                .getJSONObject("data").getString("id");
        android.os.Bundle args = new android.os.Bundle();
        args.putString("courseid", optics);
        args.putString("courseName", "Optics");
        args.putInt("mFrom", 1);
        // The controller is kept so that the editor can be paused and resumed around the picker's
        // result.
        org.robolectric.android.controller.ActivityController<CreateNoticeEditorActivity> controller = Robolectric.buildActivity(CreateNoticeEditorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CreateNoticeEditorActivity.class).putExtra("args", args)).setup();
        CreateNoticeEditorActivity editor = controller.get();
        // the course's class picker hands back a student of the class
        ContactPersonInfo student = new ContactPersonInfo();
        // The distinctive puid lets a plain contains check find the receiver in the JSON.
        student.setPuid("4711");
        student.setName("course-nat");
        student.setClassId("7");
        // Pausing before the result and resuming after it follows the lifecycle of returning from
        // another screen.
        controller.pause();
        editor.onActivityResult(CreateNoticeEditorActivity.REQUEST_CLAZZ_RECEIVER, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("selectedItems", new java.util.ArrayList<>(Collections.singletonList(student))));
        controller.resume();
        // With the class student selected, the built class-task JSON names their puid.
        assertTrue(editor.buildFanyaMissionJson("{}").contains("4711"));
        // backspace in the empty receiver box takes the last receiver off, and the notice's class task leaves them out
        EditText box = editor.editorFragment.receiverView.sendReceiverView.inputView;
        // Only ACTION_DOWN is dispatched; that alone is expected to take the receiver off.
        box.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DEL));
        assertTrue(editor.selectedPersons.isEmpty());
        assertTrue(!editor.buildFanyaMissionJson("{}").contains("4711"));
    }

    /** waits with the screen's frames running (its lists lay out their rows on a frame) */
    static void drawn(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Gives up after a 60-second real-time deadline measured with nanoTime; each pass first
        // checks the condition.
        for (long end = System.nanoTime() + 60_000_000_000L; !done.getAsBoolean() && System.nanoTime() < end; ) {
            // Advances the main looper by 50 ms of clock time so queued frames and posted work
            // run.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            // Real sleep lets background threads make progress between passes.
            Thread.sleep(20);
        }
        // Re-checks once more, so a condition met just at the deadline still passes.
        assertTrue("timed out", done.getAsBoolean());
    }

}
