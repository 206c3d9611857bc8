/*
 * Runs a class's life across two accounts, a teacher and a student, switching the signed-in user
 * with signInAs. The teacher creates a course over HTTP and a class on the create-class screen;
 * the screen it starts carries the invitation code, which the student uses to join. The teacher's
 * class space then makes the class chat, and its group id is kept. The student's course-list entry
 * for the class is read from the server and handed to MoocActionManager.openClazz, which must
 * start the course chat with that id. Two smaller tests check that openClazz keeps a course's
 * class list and that a class without a chat leaves its loading state.
 */
package chat;

import static chat.OneToOneChatJobTest.await;
import static chat.OneToOneChatJobTest.signIn;
import static chat.OneToOneChatJobTest.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.elnoren.fanya.aphone.MoocActionManager;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.elnoren.mobile.chat.ui.LargeCourseMessageActivity;
import com.elnoren.mobile.course.ui.OnKeyChatActivity;
import com.elnoren.mobile.fanya.ui.CreateClassActivity;
import com.elnoren.mobile.login.ui.InvitationCodeActivity;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.study.account.AccountManager;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.content.GsonHolder;

/**
 * A class's group chat reaches its student: after the teacher's Class space made it, the student's course list hands
 * the class on with its chat, so the course page's Chat (Details) opens the course chat, not the large-course page.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseChatJobTest {

    /**
     * Reads a URL's whole body as UTF-8 text; try-with-resources closes the stream.
     */
    static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Signs out first unless the manager reports a guest, so signIn switches accounts from a
     * signed-out state.
     */
    static void signInAs(AccountManager manager, String name) throws InterruptedException {
        if (!manager.isGuest()) manager.logout();
        signIn(manager, name);
    }

    @Test
    public void theStudentsCourseChatOpensTheClassChatTheTeacherMade() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager manager = startApp(app);
        signInAs(manager, "chat-cct");
        // The course is created through the server's API, and its id is read from data.id of the
        // JSON answer.
        String courseId = new JSONObject(get("http://mooc1-api.learnhub.example/phone/coursecontroller/create?name=Optics"))
                .getJSONObject("data").getString("id");
        Activity create = Robolectric.buildActivity(CreateClassActivity.class,
                new Intent(app, CreateClassActivity.class).putExtra("courseid", courseId)).setup().get();
        ((EditText) create.findViewById(R.id.et_class_name)).setText("Morning");
        create.findViewById(R.id.btnRight).performClick();
        await(create::isFinishing);
        // The screen started after the class is saved carries the class's QR code as ClassQRCode.
        // Its invitation code and class id drive the rest of the test.
        CourseQrCode code = shadowOf(create).getNextStartedActivity().getParcelableExtra("ClassQRCode");

        signInAs(manager, "chat-cca");
        Activity codePage = Robolectric.buildActivity(InvitationCodeActivity.class).setup().get();
        ((EditText) codePage.findViewById(R.id.etInvitationCode)).setText(code.getInvitecode());
        codePage.findViewById(R.id.btnValidInviteCode).performClick();
        await(codePage::isFinishing);

        // the teacher's Class space makes the class's chat (the student is in the class by then)
        signInAs(manager, "chat-cct");
        // The course and class are built from the ids alone, because the class space takes them as
        // parcelable extras.
        Course course = new Course();
        course.id = courseId;
        Clazz taught = new Clazz();
        taught.id = code.getClazzid();
        taught.name = "Morning";
        OnKeyChatActivity space = Robolectric.buildActivity(OnKeyChatActivity.class, new Intent(app, OnKeyChatActivity.class)
                .putExtra("course", (android.os.Parcelable) course).putExtra("clazz", (android.os.Parcelable) taught)).setup().get();
        ((CToolbar) space.findViewById(R.id.topBar)).getRightAction().performClick();
        await(space::isFinishing);
        // The chat screen's imGroupName extra is the class chat's group id, compared later with
        // what the student's side opens.
        String chatId = shadowOf(space).getNextStartedActivity().getStringExtra("imGroupName");
        assertFalse(chatId == null || chatId.isEmpty());

        // the student's course list: the class studied, which the course page binds; its Chat (openClassDetail)
        signInAs(manager, "chat-cca");
        // The student's course list arrives as channelList, where each entry has a key and a
        // content object.
        JSONArray list = new JSONObject(get("http://mobilelearn.example/apis/course/backClazzData")).getJSONArray("channelList");
        Clazz studied = null;
        for (int i = 0; i < list.length(); i++) {
            // The student's entry for this class has the key "stu_" plus the class id, e.g.
            // "stu_512" for class 512. Its content is parsed into a Clazz with the app's Gson.
            if (("stu_" + code.getClazzid()).equals(list.getJSONObject(i).getString("key"))) {
                studied = GsonHolder.gson().fromJson(list.getJSONObject(i).getJSONObject("content").toString(), Clazz.class);
            }
        }
        // A bare Activity is the launching page; the screen openClazz starts is read back from its
        // shadow.
        Activity coursePage = Robolectric.buildActivity(Activity.class).setup().get();
        MoocActionManager.getInstance().openClazz(coursePage, studied, false);
        Intent opened = shadowOf(coursePage).getNextStartedActivity();
        // The class now has a chat, so openClazz must start the course chat and not the
        // large-course page.
        assertEquals(CourseChatActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(chatId, opened.getStringExtra("imGroupName"));
    }

    @Test
    public void openingAClassKeepsTheClassListOfItsCourse() {
        startApp(RuntimeEnvironment.getApplication());
        Course course = new Course();
        course.id = "1";
        Clazz morning = new Clazz();
        morning.id = "2";
        morning.name = "Morning";
        // The class is in its course's list and points back to that course.
        course.clazzList.add(morning);
        morning.course = course; // as a class's task page links them before it opens the class
        MoocActionManager.getInstance().openClazz(Robolectric.buildActivity(Activity.class).setup().get(), morning, true);
        // Still one entry: opening the class must neither add it to the list again nor drop it.
        assertEquals(1, course.clazzList.size());
    }

    @Test
    public void aClassWithNoChatLoadsAgainAfterAnEmptyAnswer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        startApp(app);
        Course course = new Course();
        course.id = "1";
        course.name = "Optics";
        Clazz morning = new Clazz();
        morning.id = "2";
        morning.course = course;
        Activity coursePage = Robolectric.buildActivity(Activity.class).setup().get();
        MoocActionManager.getInstance().openClazz(coursePage, morning, false);
        // The large-course page is built from the intent openClazz started, because this class has
        // no chat.
        LargeCourseMessageActivity page = Robolectric.buildActivity(LargeCourseMessageActivity.class,
                shadowOf(coursePage).getNextStartedActivity()).setup().get();
        // the stand-in keeps no messages for the class: its answer has no body, after which a pull loads again
        await(() -> !page.loading);
        assertFalse(page.loading);
    }
}
