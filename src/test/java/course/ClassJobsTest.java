/*
 * Drives the app's class pages through Robolectric, one signed-in account at a time, and checks
 * each page's outcome against what the backend returns over HTTP afterwards. Every test first runs
 * startApp for a fresh database and account manager, then switches accounts with signIn, makes a
 * course by a direct backend request and adds classes through createClass. The static helpers
 * (signIn, get, createClass, classNames, tap, newClassManager, shown) are package-visible, and
 * CourseDataJobTest calls several of them. Activities are built apart, so a test takes each page's
 * next started intent and builds it by hand. Calls to CourseJobsTest block until their condition
 * holds.
 */
package course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.course.ui.ClazzSortActivity;
import com.elnoren.mobile.course.ui.OnKeyChatActivity;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.elnoren.mobile.fanya.ui.CourseWeightActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ui.CreateClassActivity;
import com.elnoren.mobile.login.ui.InvitationCodeActivity;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.mobile.resource.ui.CourseQrCodeActivity;
import com.elnoren.mobile.study.account.LoginActivity;
import com.elnoren.mobile.study.account.StudyCertificationDelegate;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;

import app.database.DatabaseManager;
import app.resource.db.CourseResourceTable;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A course's classes as its teacher makes them and its students join them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ClassJobsTest {

    /**
     * Shared by signIn and the tests that read the signed-in account; startApp replaces it before
     * each test, so it never carries an account from one test into the next.
     */
    private static AccountManager manager;

    /**
     * Runs before every test, so each one starts with nobody signed in.
     */
    @Before
    public void start() {
        startApp();
    }

    /** the app's start as a test has it: its database and a new account manager, no one signed in */
    static void startApp() {
        // The Robolectric application, handed to each singleton set up below.
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        // Set before the database instance is made and initialised two lines down.
        DatabaseManager.DEFAULT_VERSION = 243;
        // The static instance fields are cleared before their getters run, so this test gets a new
        // database manager and account manager rather than the previous test's.
        DatabaseManager.instance2 = null;
        DatabaseManager.getInstance2(app).init("elnoren.db", new Class[]{CourseResourceTable.class});
        AccountManager.instance = null;
        manager = AccountManager.createInstanceWith(app, new StudyCertificationDelegate(app), null);
    }

    /**
     * Signs in through the login page itself; every account uses the same password, and the user
     * name alone picks who is signed in.
     */
    static void signIn(String name) throws InterruptedException {
        // A signed-in account is logged out first, so the login page starts with nobody signed in.
        if (!manager.isGuest()) manager.logout();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText(name);
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        // The login request completes asynchronously, so the click alone does not prove the
        // sign-in worked.
        login.findViewById(R.id.btn_login).performClick();
        // Waits for both conditions: a non-guest account alone could still be the previous user,
        // so the user name is checked as well.
        CourseJobsTest.await(() -> !manager.isGuest() && name.equals(manager.getAccount().getUname()));
    }

    /**
     * Reads the whole response body of a GET request as UTF-8 text; the try-with-resources closes
     * the stream, and any I/O failure reaches the calling test.
     */
    static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** names a class on the class page; the page it opens next, or null where it stays (with a toast) */
    static Intent createClass(String courseId, String name) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateClassActivity.class);
        intent.putExtra("courseid", courseId);
        // The toast record is cleared first, so the wait below only ends on a toast this page
        // shows.
        ShadowToast.reset();
        Activity page = Robolectric.buildActivity(CreateClassActivity.class, intent).setup().get();
        ((EditText) page.findViewById(R.id.et_class_name)).setText(name);
        page.findViewById(R.id.btnRight).performClick();
        // Ends either when the page finishes after a successful save or when it shows a toast and
        // stays open after a refusal.
        CourseJobsTest.await(() -> page.isFinishing() || ShadowToast.getLatestToast() != null);
        // A page that stayed open started nothing, so this is null in the refused case.
        return shadowOf(page).getNextStartedActivity();
    }

    /**
     * Covers one teacher making a class, a rejected duplicate name, a wrong invite code, the right
     * invite code, and the study record page for the joined class.
     */
    @Test
    public void aClassMadeByTheTeacherIsJoinedByItsInviteCode() throws Exception {
        signIn("kim");
        // The course is made directly on the backend; its id comes from the data object of the
        // JSON response.
        String courseId = new JSONObject(get("http://mooc1-api.learnhub.example/phone/coursecontroller/create?name=Optics"))
                .getJSONObject("data").getString("id");
        Intent qrPage = createClass(courseId, "Morning");
        assertEquals(CourseQrCodeActivity.class.getName(), qrPage.getComponent().getClassName());
        // The QR page is told it was opened after a class was created; 0 is only the default when
        // the extra is missing.
        assertEquals(CourseQrCodeActivity.FROM_CREATE_CLASS, qrPage.getIntExtra("from", 0));
        CourseQrCode code = qrPage.getParcelableExtra("ClassQRCode");
        // The class id sent as its own extra matches the one inside the parcelled QR code, and the
        // join below relies on that code.
        assertEquals(code.getClazzid(), qrPage.getStringExtra("clazzid"));
        // a second class of the same name: refused, the page stays and says why
        assertEquals(null, createClass(courseId, "Morning"));
        // Reads the toast recorded by the second createClass call.
        assertEquals("The course has a class of that name", CourseJobsTest.toastText());

        // A second account, so the join below is made by a student and not by the course's
        // teacher.
        signIn("lee");
        ShadowToast.reset();
        Activity codePage = Robolectric.buildActivity(InvitationCodeActivity.class).setup().get();
        EditText input = codePage.findViewById(R.id.etInvitationCode);
        // A code that no class has: the page stays open and reports it, and the student's course
        // list gets no student entry.
        input.setText("99999999");
        codePage.findViewById(R.id.btnValidInviteCode).performClick();
        CourseJobsTest.await(() -> CourseJobsTest.toastText() != null);
        assertEquals("No class has this invite code", CourseJobsTest.toastText());
        assertFalse(get("http://mobilelearn.example/apis/course/backClazzData").contains("stu_"));

        // The invite code the QR page received, so it belongs to the class made above.
        input.setText(code.getInvitecode());
        codePage.findViewById(R.id.btnValidInviteCode).performClick();
        // On a successful join the page closes itself and opens the web viewer.
        CourseJobsTest.await(codePage::isFinishing);
        assertEquals(WebAppViewerActivity.class.getName(), shadowOf(codePage).getNextStartedActivity().getComponent().getClassName());
        // the student's course list holds the class (with its course) now
        assertTrue(get("http://mobilelearn.example/apis/course/backClazzData").contains("\"key\":\"stu_" + code.getClazzid() + "\""));

        // the student's study record in the class, shown for the class the course page hands on (sticky CourseEvent)
        Clazz clazz = new Clazz();
        // Only the two ids are set; the course object is the one that Clazz already holds.
        clazz.id = code.getClazzid();
        clazz.course.id = courseId;
        // Posted as sticky before the activity is built, so the record page can read it while it
        // starts up.
        org.greenrobot.eventbus.EventBus.getDefault().postSticky(new event.CourseEvent(clazz.course, clazz));
        com.elnoren.fanya.aphone.ui.course.StudentStudyRecordActivity record =
                Robolectric.buildActivity(com.elnoren.fanya.aphone.ui.course.StudentStudyRecordActivity.class).setup().get();
        // The page loads its statistics asynchronously; three rows is the count it reaches, and
        // the first row's right-hand text is the class name.
        CourseJobsTest.await(() -> record.studyStatistics.size() == 3);
        assertEquals("Morning", record.studyStatistics.get(0).right);
    }

    /**
     * Renames a class through the create page opened in its edit form, using a name with an
     * ampersand in it.
     */
    @Test
    public void aClassRenamedOnItsNamePageKeepsAnAmpersandInTheName() throws Exception {
        signIn("kim");
        String courseId = new JSONObject(get("http://mooc1-api.learnhub.example/phone/coursecontroller/create?name=Optics"))
                .getJSONObject("data").getString("id");
        // The clazzid extra of the QR page intent identifies the new class.
        String morning = createClass(courseId, "Morning").getStringExtra("clazzid");
        // The class id and current name extras open the page on an existing class, so Save renames
        // that class instead of making a new one.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateClassActivity.class)
                .putExtra("courseid", courseId).putExtra("clazzid", morning).putExtra("clazzname", "Morning");
        Activity page = Robolectric.buildActivity(CreateClassActivity.class, intent).setup().get();
        ((EditText) page.findViewById(R.id.et_class_name)).setText("R&D");
        // The toolbar's right button saves, and a successful rename closes the page.
        page.findViewById(R.id.btnRight).performClick();
        CourseJobsTest.await(page::isFinishing);
        // The course has only this one class, so the joined list is exactly the new name with the
        // ampersand unchanged.
        assertEquals("R&D", classNames(courseId));
    }

    /**
     * Needs no sign-in or backend: it only checks that parcelling a class leaves its course's
     * class list intact.
     */
    @Test
    public void aClassHandedToAnotherPageLeavesItsCoursesClassList() {
        // Both classes point back to this course and are also in its class list, so writing one
        // class to a parcel walks that list too.
        Course course = new Course();
        Clazz morning = new Clazz();
        morning.id = "1";
        morning.course = course;
        Clazz evening = new Clazz();
        evening.id = "2";
        evening.course = course;
        course.clazzList.add(morning);
        course.clazzList.add(evening);
        // a class page opened with the class as an extra: the intent is parcelled as startActivity does
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnKeyChatActivity.class)
                .putExtra("clazz", (android.os.Parcelable) morning);
        // The parcel is written and then recycled without being read; only its effect on the
        // in-memory objects is checked.
        android.os.Parcel parcel = android.os.Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.recycle();
        // List.of's order matters: both classes must still be there, in the order they were added.
        assertEquals(List.of(morning, evening), course.clazzList);
    }

    /**
     * Joins a course's class names from the teaching-class list, in the order the backend returns
     * them and separated by commas; for example Evening then Morning gives "Evening,Morning", and
     * an empty list gives "".
     */
    static String classNames(String courseId) throws Exception {
        org.json.JSONArray list = new JSONObject(get("http://mooc1-api.learnhub.example/teachingClassPhoneManage/phone/getclazzmanage?courseId=" + courseId))
                .getJSONArray("data");
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.length(); i++) names.append(i == 0 ? "" : ",").append(list.getJSONObject(i).getString("name"));
        return names.toString();
    }

    /**
     * Sorts two classes on the sort page, then edits one class's weights on the weights page.
     */
    @Test
    public void theTeacherSortsClassesAndSetsTheirWeights() throws Exception {
        signIn("kim");
        String courseId = new JSONObject(get("http://mooc1-api.learnhub.example/phone/coursecontroller/create?name=Optics"))
                .getJSONObject("data").getString("id");
        // Morning's id is kept for the weights request below; Evening's id is never needed.
        String morning = createClass(courseId, "Morning").getStringExtra("clazzid");
        createClass(courseId, "Evening");

        // the sort page: Evening dragged over Morning, then saved
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClazzSortActivity.class).putExtra("courseid", courseId);
        ClazzSortActivity sort = Robolectric.buildActivity(ClazzSortActivity.class, intent).setup().get();
        // The sort page fills its adapter asynchronously; the move below needs both classes
        // present.
        CourseJobsTest.await(() -> sort.adapter.getClazzList().size() == 2);
        // Moves the item at adapter position 2 to position 1, which the test expects to put
        // Evening ahead of Morning.
        sort.adapter.moveItem(2, 1);
        ((CToolbar) sort.findViewById(R.id.toolbar)).getRightAction().performClick();
        // Saving closes the page, after which the backend's order is read back.
        CourseJobsTest.await(sort::isFinishing);
        assertEquals("Evening,Morning", classNames(courseId));

        // the weights page shows the class's weights; Finish saves them only where they add up to 100
        Course course = new Course();
        // The weights page gets a course whose only class is Morning and loads that class's
        // weights.
        course.id = courseId;
        Clazz clazz = new Clazz();
        clazz.id = morning;
        clazz.name = "Morning";
        course.clazzList.add(clazz);
        intent = new Intent(RuntimeEnvironment.getApplication(), CourseWeightActivity.class).putExtra("course", (android.os.Parcelable) course);
        CourseWeightActivity weights = Robolectric.buildActivity(CourseWeightActivity.class, intent).setup().get();
        // Three weight items are loaded, and the first one shows 40% before any change.
        CourseJobsTest.await(() -> weights.items.size() == 3);
        assertEquals("40%", weights.items.get(0).getWeightItem().getProportion().getValue());
        // The value is changed on the item model directly, not through a view.
        weights.items.get(0).getWeightItem().getProportion().setValue("50%");
        CToolbar bar = weights.findViewById(R.id.toolBar);
        bar.getRightAction().performClick(); // 110 in all: the page warns and sends nothing
        // A refused save leaves the page open, and nothing is sent.
        assertFalse(weights.isFinishing());
        // After this second change the test expects the total to be accepted.
        weights.items.get(1).getWeightItem().getProportion().setValue("30%");
        ShadowToast.reset();
        bar.getRightAction().performClick();
        CourseJobsTest.await(weights::isFinishing);
        assertEquals("The weights are saved", CourseJobsTest.toastText());
        // The stored weights for this course and class now include the first item's 50%.
        assertTrue(get("http://mooc1-api.learnhub.example/scoreAnalysis/phone/getweights?courseId=" + courseId + "&classId=" + morning)
                .contains("\"value\":\"50%\""));
    }

    /**
     * Creates a class group chat from the Class space page for a class that has no chat yet.
     */
    @Test
    public void classSpaceMakesTheClassGroupChatAndOpensIt() throws Exception {
        // A different account from the other tests, so its courses do not mix with theirs.
        signIn("course-kai");
        String courseId = new JSONObject(get("http://mooc1-api.learnhub.example/phone/coursecontroller/create?name=Optics"))
                .getJSONObject("data").getString("id");
        Course course = new Course();
        course.id = courseId;
        Clazz clazz = new Clazz();
        clazz.id = createClass(courseId, "Morning").getStringExtra("clazzid");
        clazz.name = "Morning";
        // the class task page's Class space, for a class with no chat yet (ClassTaskFragment.openOnKeyChat)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnKeyChatActivity.class)
                .putExtra("course", (android.os.Parcelable) course).putExtra("clazz", (android.os.Parcelable) clazz);
        OnKeyChatActivity page = Robolectric.buildActivity(OnKeyChatActivity.class, intent).setup().get();
        EditText name = page.findViewById(R.id.et_class_name);
        // The chat name field starts out with the class name.
        assertEquals("Morning", name.getText().toString());
        CToolbar bar = page.findViewById(R.id.topBar);
        // Only blanks: the page trims them, so this counts as no name.
        name.setText("  ");
        ShadowToast.reset();
        bar.getRightAction().performClick(); // spaces only: no chat, the page says what it needs
        assertEquals("Enter a name for the group chat", CourseJobsTest.toastText());

        name.setText("Morning chat");
        bar.getRightAction().performClick();
        CourseJobsTest.await(page::isFinishing);
        // A successful creation closes the page and opens the chat page for the new group.
        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals(CourseChatActivity.class.getName(), chat.getComponent().getClassName());
        // The new chat's id arrives in the imGroupName extra and must be present and non-empty.
        String chatId = chat.getStringExtra("imGroupName");
        assertFalse(chatId == null || chatId.isEmpty());
        // the class keeps it: the course's class list hands it to the next Class space, which opens the chat
        assertTrue(get("http://mooc1-api.learnhub.example/gas/course?id=" + courseId).contains("\"chatid\":\"" + chatId + "\""));
    }

    /**
     * Deletes a class through the repository call used by the course page's Delete, first as a
     * stranger and then as the creator.
     */
    @Test
    public void aClassDeletedOnTheCoursePageLeavesItsClassList() throws Exception {
        signIn("course-kai");
        String courseId = new JSONObject(get("http://mooc1-api.learnhub.example/phone/coursecontroller/create?name=Optics"))
                .getJSONObject("data").getString("id");
        String morning = createClass(courseId, "Morning").getStringExtra("clazzid");
        createClass(courseId, "Evening");
        Course course = new Course();
        course.id = courseId;
        // A bare activity used only as the owner argument of the repository call.
        androidx.appcompat.app.AppCompatActivity owner = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        // the course page's Delete (TeacherClazzListFragment.deleteClazz): the class filed away
        signIn("course-lou"); // not its teacher: refused
        // Made as an account that did not create the course: the result's status is false.
        assertFalse(CourseJobsTest.load(com.elnoren.mobile.fanya.persistence.CourseRepository2.getInstance()
                .getClassBaseInfo(course, morning, 1, owner, () -> { })).isStatus());
        // Both classes are still listed, in the order they were made.
        assertEquals("Morning,Evening", classNames(courseId));
        signIn("course-kai");
        // The same call by the creator succeeds, and only Evening is left.
        assertTrue(CourseJobsTest.load(com.elnoren.mobile.fanya.persistence.CourseRepository2.getInstance()
                .getClassBaseInfo(course, morning, 1, owner, () -> { })).isStatus());
        assertEquals("Evening", classNames(courseId));
    }

    @Test
    public void theTeachingTeamsAddTeacherMakesThePickedPersonATeacherOfTheCourse() throws Exception {
        signIn("course-ada");
        // This account's puid is kept so the teacher picker can pick it while another account is
        // signed in.
        String ada = manager.getAccount().getPuid();
        signIn("course-kai");
        String courseId = new JSONObject(get("http://mooc1-api.learnhub.example/phone/coursecontroller/create?name=Optics"))
                .getJSONObject("data").getString("id");
        Course course = new Course();
        course.id = courseId;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.elnoren.mobile.fanya.ui.CourseTeacherListActivity.class)
                .putExtra("course", (android.os.Parcelable) course);
        Activity team = Robolectric.buildActivity(com.elnoren.mobile.fanya.ui.CourseTeacherListActivity.class, intent).setup().get();
        // The teaching-team page loads asynchronously; its Add teacher text only becomes visible
        // once loading is done.
        CourseJobsTest.await(() -> shown(team.getWindow().getDecorView(), "Add teacher") != null);
        shown(team.getWindow().getDecorView(), "Add teacher").performClick();
        // the member picker, with ada picked (its search's Done hands the pick back)
        intent = shadowOf(team).getNextStartedActivity();
        com.elnoren.mobile.notify.ui.SelReceiverModuleActivity picker =
                Robolectric.buildActivity(com.elnoren.mobile.notify.ui.SelReceiverModuleActivity.class, intent).setup().get();
        com.elnoren.study.contacts.ContactPersonInfo person = new com.elnoren.study.contacts.ContactPersonInfo();
        // The picked person's puid and uid are both set to the same value.
        person.setPuid(ada);
        person.setUid(ada);
        person.setName("course-ada");
        picker.selPersonInfo.addItem(person);
        ShadowToast.reset();
        // The picker's Done sends the pick; the picker closes and shows the toast checked below.
        picker.findViewById(R.id.btnRight).performClick();
        CourseJobsTest.await(picker::isFinishing);
        assertEquals("Added", CourseJobsTest.toastText());
        // The course's teacher list now includes the picked person by name.
        assertTrue(get("http://mooc1-api.learnhub.example/teachingClassPhoneManage/phone/getTeacher?courseId=" + courseId).contains("\"personName\":\"course-ada\""));
        // the new teacher's course list holds the course among those taught
        signIn("course-ada");
        // Signed in as the added person, their course list holds the course under a teacher key,
        // tea_ followed by the course id.
        assertTrue(get("http://mobilelearn.example/apis/course/backClazzData").contains("\"key\":\"tea_" + courseId + "\""));
    }

    /**
     * Adds a student through the Add students link that the empty class manage page shows.
     */
    @Test
    public void theClassManagersAddStudentsLinkMakesThePickedPersonAStudentOfTheClass() throws Exception {
        signIn("course-sam");
        // Kept for the picker below, as in the teaching-team test.
        String sam = manager.getAccount().getPuid();
        signIn("course-kai");
        String courseId = new JSONObject(get("http://mooc1-api.learnhub.example/phone/coursecontroller/create?name=Optics"))
                .getJSONObject("data").getString("id");
        String morning = createClass(courseId, "Morning").getStringExtra("clazzid");
        // the class's manage page as a web page opens it
        Activity page = newClassManager(courseId, morning);
        // The empty-class message is the only way into adding students on this page.
        android.widget.TextView empty = page.findViewById(R.id.tvEmptyMessage);
        // Waits for the message to be both visible and styled, since the click below needs the
        // clickable span that the styled text carries.
        CourseJobsTest.await(() -> empty.isShown() && empty.getText() instanceof android.text.Spanned);
        assertEquals("No students in this class yet. Add students", empty.getText().toString());
        ((android.text.Spanned) empty.getText()).getSpans(0, empty.length(), android.text.style.ClickableSpan.class)[0].onClick(empty);
        // the member picker it opens, with sam picked
        com.elnoren.mobile.fanya.ui.AddStudentActivity add = Robolectric.buildActivity(com.elnoren.mobile.fanya.ui.AddStudentActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        // The picker fragment sits in the add-student page's container, and its selection is
        // filled in directly.
        com.elnoren.study.contacts.ui.AllContactNewFragment2 picker = (com.elnoren.study.contacts.ui.AllContactNewFragment2)
                add.getSupportFragmentManager().findFragmentById(R.id.flContainer);
        com.elnoren.study.contacts.ContactPersonInfo person = new com.elnoren.study.contacts.ContactPersonInfo();
        person.setPuid(sam);
        person.setUid(sam);
        person.setName("course-sam");
        picker.selPersonInfo.addPersonList(java.util.List.of(person), 11); // sam picked, among the people (type 11) its Done sends
        ShadowToast.reset();
        // its OK (the picker in choice mode: AddStudentActivity's "from" string is the one it reads)
        picker.getView().findViewById(R.id.btnRight).performClick();
        // The add page closes after a successful add.
        CourseJobsTest.await(add::isFinishing);
        assertEquals("Added", CourseJobsTest.toastText());
        // the student's course list holds the class (with its course)
        signIn("course-sam");
        // The new student's course list holds a student entry, stu_ followed by the class id.
        assertTrue(get("http://mobilelearn.example/apis/course/backClazzData").contains("\"key\":\"stu_" + morning + "\""));
    }

    /**
     * Makes a group on the class manage page's group editor, has a second group of the same name
     * refused, and finds the group when the page is opened again.
     */
    @Test
    public void theClassManagersManageGroupsMakesAGroupItListsAfterwards() throws Exception {
        signIn("course-kai");
        String courseId = new JSONObject(get("http://mooc1-api.learnhub.example/phone/coursecontroller/create?name=Optics"))
                .getJSONObject("data").getString("id");
        String morning = createClass(courseId, "Morning").getStringExtra("clazzid");
        // Opened the way a web page opens it, through newClassManager.
        com.elnoren.mobile.course.ui.NewTeacherClassGroupManagerActivity page = newClassManager(courseId, morning);
        CToolbar bar = page.findViewById(R.id.toolBar);
        // the + shows with the course's authority, and a group is made in the class's plan, which loads apart
        CourseJobsTest.await(() -> bar.getRightAction().getVisibility() == android.view.View.VISIBLE && page.currentGroupPlan != null);
        // the + menu's Manage groups: the group editor, empty, a name and a second one of the same name
        page.popupListener.onMenuItemClick("Manage groups");
        Activity editor = Robolectric.buildActivity(com.elnoren.mobile.fanya.ui.ClassManageGroupEditActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        EditText name = editor.findViewById(R.id.tvClassName);
        name.setText("Team A");
        editor.findViewById(R.id.btnRight).performClick();
        // A successful save closes the editor.
        CourseJobsTest.await(editor::isFinishing);
        // A second editor with the same name: a refusal toast, and the editor stays open.
        page.popupListener.onMenuItemClick("Manage groups");
        Activity again = Robolectric.buildActivity(com.elnoren.mobile.fanya.ui.ClassManageGroupEditActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        ((EditText) again.findViewById(R.id.tvClassName)).setText("Team A");
        ShadowToast.reset();
        again.findViewById(R.id.btnRight).performClick();
        CourseJobsTest.await(() -> CourseJobsTest.toastText() != null);
        assertEquals("The class has a group of that name", CourseJobsTest.toastText());
        assertFalse(again.isFinishing());
        // the class keeps it: the page opened again lists it
        com.elnoren.mobile.course.ui.NewTeacherClassGroupManagerActivity next = newClassManager(courseId, morning);
        CourseJobsTest.await(() -> shown(next.getWindow().getDecorView(), "Team A") != null);
    }

    /**
     * Only checks whether the editor's Save button accepts taps before and after a name is typed.
     */
    @Test
    public void theGroupEditorsSaveStaysOffUntilANameIsTyped() throws Exception {
        signIn("course-kai");
        String courseId = new JSONObject(get("http://mooc1-api.learnhub.example/phone/coursecontroller/create?name=Optics"))
                .getJSONObject("data").getString("id");
        String morning = createClass(courseId, "Morning").getStringExtra("clazzid");
        com.elnoren.mobile.course.ui.NewTeacherClassGroupManagerActivity page = newClassManager(courseId, morning);
        CToolbar bar = page.findViewById(R.id.toolBar);
        // Same readiness wait as in the previous test, before Manage groups is used.
        CourseJobsTest.await(() -> bar.getRightAction().getVisibility() == android.view.View.VISIBLE && page.currentGroupPlan != null);
        // the empty editor's grey Save takes no tap; a name typed makes it take one
        page.popupListener.onMenuItemClick("Manage groups");
        Activity editor = Robolectric.buildActivity(com.elnoren.mobile.fanya.ui.ClassManageGroupEditActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        // The empty editor's Save button is not clickable.
        assertFalse(editor.findViewById(R.id.btnRight).isClickable());
        ((EditText) editor.findViewById(R.id.tvClassName)).setText("Team A");
        assertTrue(editor.findViewById(R.id.btnRight).isClickable());
    }

    @Test
    public void aGroupsSwipeButtonsRenameAndDismissIt() throws Exception {
        signIn("course-kai");
        String courseId = new JSONObject(get("http://mooc1-api.learnhub.example/phone/coursecontroller/create?name=Optics"))
                .getJSONObject("data").getString("id");
        String morning = createClass(courseId, "Morning").getStringExtra("clazzid");
        // Two groups made directly on the backend; %20 encodes the space in each name, so they
        // show as Team A and Team B.
        for (String group : new String[]{"Team%20A", "Team%20B"}) {
            get("http://mooc1-api.learnhub.example/teachingClassPhoneManage/phone/createClsInnerGroup?courseId=" + courseId
                    + "&classId=" + morning + "&clsInnerGroupName=" + group);
        }
        com.elnoren.mobile.course.ui.NewTeacherClassGroupManagerActivity page = newClassManager(courseId, morning);
        // the course's creator may manage the class's groups: each group row has Rename and Dismiss
        CourseJobsTest.await(() -> shown(page.getWindow().getDecorView(), "Team B") != null
                && shown(page.getWindow().getDecorView(), "Dismiss") != null);
        // shown returns the first match in depth-first order, so this is the first row's Rename;
        // Team B is still listed at the end.
        tap(shown(page.getWindow().getDecorView(), "Rename"));
        // The rename editor is started for a result, and its intent is the one the editor is built
        // from.
        Intent rename = shadowOf(page).getNextStartedActivityForResult().intent;
        Activity editor = Robolectric.buildActivity(com.elnoren.mobile.fanya.ui.ClassManageGroupEditActivity.class, rename).setup().get();
        ((EditText) editor.findViewById(R.id.tvClassName)).setText("Team C");
        editor.findViewById(R.id.btnRight).performClick();
        CourseJobsTest.await(editor::isFinishing);
        // The two activities were built apart, so the editor's result code and data are handed
        // back to the page by hand; the page then lists the new name.
        shadowOf(page).receiveResult(rename, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        CourseJobsTest.await(() -> shown(page.getWindow().getDecorView(), "Team C") != null);
        // Team C's Dismiss (a tap a while after the last: the page drops quick repeats) asks first; the dialog's Dismiss dissolves it
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(3));
        tap(shown(page.getWindow().getDecorView(), "Dismiss"));
        ((com.elnoren.core.widget.CustomerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).okButton.performClick();
        // The dismissed group disappears from the page while Team B stays.
        CourseJobsTest.await(() -> shown(page.getWindow().getDecorView(), "Team C") == null);
        assertTrue(shown(page.getWindow().getDecorView(), "Team B") != null);
        // The backend's class detail confirms the same: Team B is kept and Team C is gone.
        String detail = get("http://mooc1-api.learnhub.example/teachingClassPhoneManage/phone/fetchClsDetail_client?courseId="
                + courseId + "&classId=" + morning);
        assertTrue(detail.contains("Team B") && !detail.contains("Team C"));
    }

    /** a tap on the view, taken by the first of it and its parents that is clickable (a swipe button's text) */
    static void tap(android.view.View v) {
        while (!v.isClickable()) v = (android.view.View) v.getParent();
        // Goes up from a text view to the first clickable ancestor, for example from a swipe
        // button's label to the button; if nothing up to the root is clickable, the walk ends in
        // an exception instead of a tap.
        v.performClick();
    }

    /** the newer class manage page as a web page's CLIENT_OPEN_CLASSMANAGER call (openMode 1) opens it */
    static com.elnoren.mobile.course.ui.NewTeacherClassGroupManagerActivity newClassManager(String courseId, String classId) throws Exception {
        // A bare activity acting as the web page that the protocol starts the manage page from.
        androidx.appcompat.app.AppCompatActivity web = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        // The request is a JSON string with the course and class ids, a title and openMode 1; the
        // protocol is expected to start the manage page from the host activity.
        new com.elnoren.mobile.webapp.jsprotocal.course.OpenClassManagerProtocol(web, null).execute(new JSONObject()
                .put("courseId", courseId).put("classId", classId).put("classManagerTitle", "Morning").put("openMode", 1).toString());
        // The intent the protocol started is built into the page that is returned.
        return Robolectric.buildActivity(com.elnoren.mobile.course.ui.NewTeacherClassGroupManagerActivity.class,
                shadowOf(web).getNextStartedActivity()).setup().get();
    }

    /** the view showing the text on the screen, or null */
    static android.view.View shown(android.view.View v, String text) {
        // Matches only a visible TextView whose whole text equals the given text; contentEquals
        // also compares styled text by its characters.
        if (v instanceof android.widget.TextView && v.isShown() && text.contentEquals(((android.widget.TextView) v).getText())) return v;
        // Searches the children depth-first in child order and stops at the first match.
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.view.View found = shown(((android.view.ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        // A view that matches nothing, or has no children that match, gives null.
        return null;
    }
}
