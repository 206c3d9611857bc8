/*
 * Runs a teacher's path from a class page to a chat. It starts the app and sets up the course
 * database, then signs in a student and a teacher. Through HTTP calls it creates a course and a
 * class and adds the student. It opens the class manage page the way a web page's protocol call
 * does, then goes from the student's avatar to her profile and into a chat. It sends a message and
 * waits until the conversation holds exactly that one message.
 */
package chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.course.ui.NewTeacherClassGroupManagerActivity;
import com.elnoren.mobile.webapp.jsprotocal.course.OpenClassManagerProtocol;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.mine.PersonalInfoActivity;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMTextMessageBody;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.database.DatabaseManager;
import app.resource.db.CourseResourceTable;

/** A chat opened from a class's students: the class manage page's student avatar opens the student's profile, whose Send a message opens the chat. */
@RunWith(RobolectricTestRunner.class)
public class ClassStudentChatJobTest {

    @Test
    public void aStudentsAvatarOnTheClassPageLeadsToAChatWithHer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager manager = OneToOneChatJobTest.startApp(app);
        AppLifecycleManager.initInstance(app);
        // Clearing instance2 makes getInstance2 build a new manager for this application with the
        // version just set, instead of returning one already held.
        DatabaseManager.DEFAULT_VERSION = 243;
        DatabaseManager.instance2 = null;
        DatabaseManager.getInstance2(app).init("elnoren.db", new Class[]{CourseResourceTable.class});
        String amy = OneToOneChatJobTest.signIn(manager, "chat-samy" + System.nanoTime() % 100000);
        // Read right after amy's sign-in, while hers is the current account, before zoe signs in.
        String amyName = manager.getAccount().getUname();
        OneToOneChatJobTest.signIn(manager, "chat-szoe" + System.nanoTime() % 100000);

        // zoe's course Optics, its class Morning and amy its student, as the course screens make them
        String course = new JSONObject(get("http://mooc1-api.learnhub.example/phone/coursecontroller/create?name=Optics")).getJSONObject("data").getString("id");
        String morning = new JSONObject(get("http://mooc1-api.learnhub.example/teachingClassPhoneManage/phone/createTeachingClass?courseId="
                + course + "&teachingClassName=Morning")).getJSONObject("data").getString("clazzid");
        get("http://mobilelearn.example/apis/course/addClassMember?courseId=" + course + "&classId=" + morning + "&memberType=0&memberInfo="
                + URLEncoder.encode("{\"memberInfo\":[{\"uid\":\"" + amy + "\"}]}", "UTF-8"));

        // the class manage page, as a web page's CLIENT_OPEN_CLASSMANAGER call opens it
        AppCompatActivity web = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The call's argument is a JSON string with the course and class ids and the page title.
        new OpenClassManagerProtocol(web, null).execute(new JSONObject().put("courseId", course).put("classId", morning)
                .put("classManagerTitle", "Morning").put("openMode", 1).toString());
        NewTeacherClassGroupManagerActivity page = Robolectric.buildActivity(NewTeacherClassGroupManagerActivity.class,
                shadowOf(web).getNextStartedActivity()).setup().get();
        // The student list loads asynchronously; amy's name showing means her row is there.
        OneToOneChatJobTest.await(() -> OneToOneChatJobTest.shows(page.getWindow().getDecorView(), amyName));
        // findViewById returns the first ivLogo in the tree; amy is the only member added, so it
        // is her avatar.
        View avatar = page.findViewById(R.id.ivLogo);
        assertTrue(avatar.isShown());
        avatar.performClick();
        Intent toProfile = shadowOf(page).getNextStartedActivity();
        assertEquals(PersonalInfoActivity.class.getName(), toProfile.getComponent().getClassName());

        PersonalInfoActivity profile = Robolectric.buildActivity(PersonalInfoActivity.class, toProfile).setup().get();
        // The helper presses the profile's Send a message; the chat screen is built from the
        // intent that press started.
        OneToOneChatJobTest.sendMessage(profile);
        ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        OneToOneChatJobTest.await(() -> OneToOneChatJobTest.shows(chat.getWindow().getDecorView(), amyName));
        ((EditText) chat.findViewById(R.id.et_message)).setText("See you in class");
        chat.findViewById(R.id.chatting_send_btn).performClick();
        // Waits until the conversation under amy's uid holds exactly one message, then checks that
        // its text is what was typed.
        OneToOneChatJobTest.await(() -> EMClient.getInstance().chatManager().getConversation(amy).getAllMsgCount() == 1);
        assertEquals("See you in class", ((EMTextMessageBody) EMClient.getInstance().chatManager().getConversation(amy).getLastMessage().getBody()).getMessage());
    }

    private static String get(String url) throws Exception {
        // The stream is closed by try-with-resources; the whole body is read and decoded as UTF-8.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
