/*
 * Exercises sharing an uploaded disk file to a course the user teaches, through three items on the
 * course row's popup menu: Course resources with the Root folder, Topic, and Class chat. Each test
 * signs in through the login screen and creates one course over HTTP; the class-chat test also
 * creates a class and its group chat. It then calls shareToTheCourse, which uploads the file,
 * waits for the taught-course store, walks the share panel to Choose course and taps the single
 * course row, leaving its popup menu showing for the test to use.
 */
package resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import app.resource.db.CourseResourceDao;

import com.elnoren.fanya.aphone.ui.course.MoveCourseDataActivity;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.UploadCallback;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.ui.CloudDetailsActivity;
import com.elnoren.mobile.dalnetia.upload.CloudUploader;
import com.elnoren.mobile.forward.ForwardActivity;
import com.elnoren.mobile.forward.ForwardCourseActivity;
import com.elnoren.mobile.forward.ShareToChatActivity;
import com.elnoren.mobile.group.ui.CreateTopicActivity;
import com.elnoren.mobile.resource.MyCourseManager;
import com.elnoren.mobile.resource.ui.CourseListFragment;
import com.elnoren.mobile.study.account.LoginActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.hyphenate.chat.EMClient;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import study.FollowTest;

/**
 * A disk file shared to a course: the share panel's Course lists the courses the user teaches (Choose course), the
 * course's Course resources and the chooser's Root folder forward it, and the course's teaching resources list it;
 * its Class chat sends it to the class's group chat.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareToCourseTest {

    /**
     * Returns the response body as UTF-8 and closes the stream; errors propagate.
     */
    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Every wait here delegates to FollowTest.await, so its timeout and pumping rules apply.
     */
    private static void await(BooleanSupplier done) throws Exception {
        FollowTest.await(done);
    }

    /**
     * Initialises the singletons, logs out any non-guest account so the login screen starts from a
     * guest, enters the name with a fixed password and taps login.
     */
    private static void signIn(String name) throws Exception {
        AppLifecycleManager.initInstance(RuntimeEnvironment.getApplication());
        AccountManager.createInstance(RuntimeEnvironment.getApplication(), null);
        if (!AccountManager.getInstance().isGuest()) AccountManager.getInstance().logout();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText(name);
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        // Waits for three conditions at once: the account is no longer a guest, its user name
        // matches, and the chat client's current user equals its uid, so later steps find the user
        // known to both servers.
        await(() -> !AccountManager.getInstance().isGuest() && name.equals(AccountManager.getInstance().getAccount().getUname())
                && AccountManager.getInstance().getAccount().getUid().equals(EMClient.getInstance().getCurrentUser())); // and on the chat server
    }

    /** lab-sheet.pdf uploaded; its share panel's Course lists the course the user teaches, whose row is tapped (its menu) */
    private static ForwardCourseActivity shareToTheCourse() throws Exception {
        // The file's bytes only need to exist; its name is what the later assertions look for.
        File local = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lab-sheet.pdf");
        Files.write(local.toPath(), "%PDF-1.4 lab sheet".getBytes(StandardCharsets.UTF_8));
        AtomicReference<Result<?>> uploaded = new AtomicReference<>();
        CloudUploader.getInstance().uploadWithConfig(Uri.fromFile(local), null, new UploadCallback() {
            @Override
            public void onResult(Result r) {
                uploaded.set(r);
            }

            @Override
            public void onProgress(int current, int total) {
            }

            @Override
            public void onStart() {
            }
        });
        await(() -> uploaded.get() != null);
        // The uploaded file is passed to the details page under the "cloudFile" extra.
        DalneTiaFile1 sent = (DalneTiaFile1) uploaded.get().getData();

        // the app fetches the courses the user teaches (after New course, and as Courses opens)
        ActivityController<CloudDetailsActivity> details = Robolectric.buildActivity(CloudDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CloudDetailsActivity.class).putExtra("cloudFile", sent)).setup();
        // The details activity is passed for both arguments. The wait that follows requires
        // exactly one taught course for the current uid, so each caller must have created exactly
        // one course first.
        MyCourseManager.getInstance().fetchCourses(details.get(), details.get());
        CourseResourceDao taught = new CourseResourceDao(RuntimeEnvironment.getApplication());
        await(() -> taught.listByUser(AccountManager.getInstance().getAccount().getUid()).size() == 1);

        // the details page's share button opens the share panel, whose Course opens Choose course
        details.get().toolbar.getRightAction2().performClick();
        ForwardActivity panel = Robolectric.buildActivity(ForwardActivity.class, shadowOf(details.get()).getNextStartedActivity()).setup().get();
        // Invoked directly instead of through a view click; it starts ForwardCourseActivity, read
        // from the panel's shadow.
        panel.onForwardToCourse();
        // visible() attaches the window so the recycler view gets a real layout and its rows get a
        // height.
        ForwardCourseActivity courses = Robolectric.buildActivity(ForwardCourseActivity.class, shadowOf(panel).getNextStartedActivity()).setup().visible().get();
        CourseListFragment list = courses.hubFragment.getFragment();
        await(() -> list.resources.size() == 1);
        RecyclerView rows = list.recyclerView;
        // Runs the pending layout passes before the height is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rows.getHeight() > 0); // the list below Choose course, not pushed out by its reload view
        // Tapping the only course row opens its popup menu, and the idle lets it show; callers
        // reach it through getLatestPopupWindow.
        rows.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Callers use the returned Choose course screen to read the activities it starts and
        // whether it is finishing.
        return courses;
    }

    @Test
    public void aDiskFileSharedToACourseIsListedInItsTeachingResources() throws Exception {
        signIn("ines");
        // The course id comes from data.id of the create response and is used later to list the
        // course's teaching resources.
        String courseId = new JSONObject(get("http://mooc1-api.learnhub.example/phone/coursecontroller/create?name=Optics"))
                .getJSONObject("data").getString("id");
        ForwardCourseActivity courses = shareToTheCourse();
        // the course's menu: Course resources opens the course's folder chooser
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_resource).performClick();
        Intent chooser = shadowOf(courses).getNextStartedActivity();
        assertEquals(MoveCourseDataActivity.class.getName(), chooser.getComponent().getClassName());
        MoveCourseDataActivity folders = Robolectric.buildActivity(MoveCourseDataActivity.class, chooser).setup().visible().get();
        ListView folderList = folders.findViewById(R.id.listView);
        // Waits for the folder list to fill, since position 0 is taken to be the Root folder.
        await(() -> folderList.getAdapter().getCount() > 0);
        // performItemClick needs a view, so the adapter builds one for position 0 with a null
        // convertView; the id passed is 0.
        folderList.performItemClick(folderList.getAdapter().getView(0, null, folderList), 0, 0); // Root folder
        // Choosing the folder forwards the file and finishes Choose course; that finishing is the
        // signal that the forward is done.
        await(courses::isFinishing);

        // rootId 0 lists the course's teaching data at its root, where the file must appear under
        // dataName.
        String teaching = get("http://mooc1-api.learnhub.example/phone/data/teacher-datalist?courseId=" + courseId + "&rootId=0");
        assertTrue(teaching, teaching.contains("\"dataName\":\"lab-sheet.pdf\""));
    }

    /** Topic on the course's menu: the topic editor opens for the course's group with the file among its attachments. */
    @Test
    public void aFileForwardedToTheCourseGroupGoesIntoTheTopic() throws Exception {
        signIn("tforward");
        get("http://mooc1-api.learnhub.example/phone/coursecontroller/create?name=Optics");
        ForwardCourseActivity courses = shareToTheCourse();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_topic).performClick();
        // peekNextStartedActivity waits without consuming the intent, because the course's group
        // is created and fetched before the editor starts; getNextStartedActivity then takes it.
        await(() -> shadowOf(courses).peekNextStartedActivity() != null); // the course's group made and fetched
        Intent topic = shadowOf(courses).getNextStartedActivity();
        assertEquals(CreateTopicActivity.class.getName(), topic.getComponent().getClassName());
        ActivityController<CreateTopicActivity> editor = Robolectric.buildActivity(CreateTopicActivity.class, topic).setup();
        // Exactly one attachment is expected, carrying the disk file by name.
        assertEquals(1, editor.get().attachmentList.size());
        assertEquals("lab-sheet.pdf", editor.get().attachmentList.get(0).getAtt_dalnetia().getName());
        // Takes the editor through pause, stop and destroy so the activity is torn down before the
        // test ends.
        editor.pause().stop().destroy();
    }

    /** Class chat on the course's menu: the file goes to the course's one class's group chat (Send to Morning). */
    @Test
    public void aDiskFileSharedToACourseClassChatGoesToTheClassGroup() throws Exception {
        signIn("ivy");
        String courseId = new JSONObject(get("http://mooc1-api.learnhub.example/phone/coursecontroller/create?name=Optics"))
                .getJSONObject("data").getString("id");
        // Creates a class named Morning for the course and reads its clazzId; the following call
        // creates that class's group chat and yields its group id.
        String clazzId = new JSONObject(get("http://backend.local/course/create?courseId=" + courseId + "&clazz=Morning")).getString("clazzId");
        String chatId = new JSONObject(get("http://mooc1-api.learnhub.example/teachingClassPhoneManage/phone/create-clazz-chat?courseId="
                + courseId + "&clazzId=" + clazzId + "&groupChatName=Morning")).getJSONObject("data").getString("groupid");
        ForwardCourseActivity courses = shareToTheCourse();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_class_discuss).performClick();
        // tv_class_discuss is the menu's Class chat item; it must start ShareToChatActivity, whose
        // title is checked against the class name.
        Intent send = shadowOf(courses).getNextStartedActivity();
        assertEquals(ShareToChatActivity.class.getName(), send.getComponent().getClassName());
        assertEquals("Send to Morning(0人)", send.getStringExtra("title"));
        // The first conversation kept by Choose course must be the class's group chat, so
        // confirming sends the file there.
        assertEquals(chatId, courses.conversations.get(0).getId()); // Sure sends it into the class's group chat
    }
}
