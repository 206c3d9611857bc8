/*
 * Follows a course forwarded from one teacher to another through the app's screens, under
 * Robolectric, with two freshly signed-in accounts. The sender first writes to the recipient so
 * the chat picker holds their conversation. It then goes from the course's Manage page through the
 * clone menu, the forward screen, the picker and the share screen, each built from the intent the
 * previous one started. Signed in as the recipient, the test opens the conversation from the list,
 * finds the course card, follows it to the copy page and saves a copy. It then polls the server's
 * course list through taught until the copy's name appears.
 */
package chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.view.AttachmentViewCourseClone;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.ConversationListFragment;
import com.elnoren.mobile.course.ui.CourseManageActivity;
import com.elnoren.mobile.fanya.ui.CourseCloneMiddleActivity;
import com.elnoren.mobile.forward.ForwardActivity;
import com.elnoren.mobile.forward.ShareToChatActivity;
import com.elnoren.mobile.resource.ui.CreateCourseActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.mine.PersonalInfoActivity;
import com.elnoren.study.mine.ProfileIntents;
import com.hyphenate.chat.EMClient;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ThreadLocalRandom;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.database.DatabaseManager;
import app.resource.db.CourseResourceTable;

/**
 * A course copied to another teacher: its teacher's Manage, Clone the course, Copy to another teacher forwards it into
 * their chat; the other teacher's chat shows it as a card, which opens the copy page, whose button makes his own copy.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseCloneCardJobTest {

    @Test
    public void aCourseForwardedToAnotherTeacherIsACardThatCopiesItForHim() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager manager = OneToOneChatJobTest.startApp(app);
        AppLifecycleManager.initInstance(app);
        DatabaseManager.DEFAULT_VERSION = 243;
        // Clearing instance2 makes getInstance2 build a new database, opened here with the course
        // resource table that the course pages read.
        DatabaseManager.instance2 = null;
        DatabaseManager.getInstance2(app).init("elnoren.db", new Class[]{CourseResourceTable.class});
        // nextInt(100000) gives 0 to 99999, so each run signs in new users. The recipient's id is
        // kept for the picker and the message counts.
        String kim = OneToOneChatJobTest.signIn(manager, "chat-ckim" + ThreadLocalRandom.current().nextInt(100000));
        // The recipient's display name is kept so the test can sign back in as that user later.
        String kimName = manager.getAccount().getUname();
        // The second sign-in makes the sender the current user.
        OneToOneChatJobTest.signIn(manager, "chat-clou" + ThreadLocalRandom.current().nextInt(100000));

        // lou writes to kim first, so the forward's chat list holds their conversation
        PersonalInfoActivity profile = Robolectric.buildActivity(PersonalInfoActivity.class, ProfileIntents.createIntentWithUid(app, kim, kim)).setup().get();
        // The profile's send-message action starts the chat screen, which is built next from the
        // started intent.
        OneToOneChatJobTest.sendMessage(profile);
        ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        ((EditText) chat.findViewById(R.id.et_message)).setText("A course for you");
        chat.findViewById(R.id.chatting_send_btn).performClick();
        // One message in the conversation confirms that it exists before the forward.
        OneToOneChatJobTest.await(() -> EMClient.getInstance().chatManager().getConversation(kim).getAllMsgCount() == 1);

        // lou's course Optics: Manage, Clone the course, Copy to another teacher, Chat, kim, Sure
        Course course = new Course();
        // The course is created over HTTP, and its id, name and role are set on the model the
        // Manage page receives.
        course.id = new JSONObject(get("http://mooc1-api.learnhub.example/phone/coursecontroller/create?name=Optics")).getJSONObject("data").getString("id");
        course.name = "Optics";
        course.role = 1;
        CourseManageActivity manage = Robolectric.buildActivity(CourseManageActivity.class,
                new Intent(app, CourseManageActivity.class).putExtra("course", (android.os.Parcelable) course)).setup().get();
        // the row shows as the page opens; its menu hands on the clone addresses the course's teacher data brings
        OneToOneChatJobTest.await(() -> org.robolectric.util.ReflectionHelpers.getField(manage, "cloneJson") != null);
        manage.findViewById(R.id.rl_clone).performClick();
        // The clone menu is a popup window, and the application's shadow returns the latest one
        // shown.
        View menu = shadowOf(app).getLatestPopupWindow().getContentView();
        // The menu is measured at exactly 480 wide and at most 800 tall, then laid out at that
        // size, so the list creates its row views and the text search can find them.
        menu.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        menu.layout(0, 0, 480, menu.getMeasuredHeight()); // its rows are a list, laid out when shown
        OneToOneChatJobTest.await(() -> MessageMenuJobTest.withText(menu, "Copy to another teacher") != null);
        MessageMenuJobTest.tap(MessageMenuJobTest.withText(menu, "Copy to another teacher"));
        ForwardActivity forward = Robolectric.buildActivity(ForwardActivity.class, shadowOf(manage).getNextStartedActivity()).setup().get();
        OneToOneChatJobTest.await(() -> MessageMenuJobTest.withText(forward.getWindow().getDecorView(), "Chat") != null);
        MessageMenuJobTest.tap(MessageMenuJobTest.withText(forward.getWindow().getDecorView(), "Chat"));
        // The picker is started for a result, so its intent comes from
        // getNextStartedActivityForResult.
        Intent toPicker = shadowOf(forward).getNextStartedActivityForResult().intent;
        // The picker's class is taken from the intent's component, so the test does not name it.
        Activity picker = Robolectric.buildActivity(Class.forName(toPicker.getComponent().getClassName()).asSubclass(Activity.class), toPicker).setup().get();
        // Waits until the recipient's row is listed; the tap below uses that row's position.
        OneToOneChatJobTest.await(() -> MessageMenuJobTest.row(picker.getWindow().getDecorView(), kim) >= 0);
        ListView list = MessageMenuJobTest.listOf(picker.getWindow().getDecorView());
        list.performItemClick(null, MessageMenuJobTest.row(list, kim), 0);
        Intent toShare = shadowOf(picker).getNextStartedActivityForResult().intent;
        ShareToChatActivity share = Robolectric.buildActivity(ShareToChatActivity.class, toShare).setup().get();
        // OK on the share screen sets its result. receiveResult then hands that result to the
        // picker, as the framework does when a started screen returns.
        share.findViewById(R.id.btnOk).performClick();
        shadowOf(picker).receiveResult(toShare, Activity.RESULT_OK, shadowOf(share).getResultIntent());
        // Two messages now: the first text and the forwarded course.
        OneToOneChatJobTest.await(() -> EMClient.getInstance().chatManager().getConversation(kim).getAllMsgCount() == 2);

        // kim opens the conversation: the course comes as a card, Optics, which opens the copy page
        OneToOneChatJobTest.signIn(manager, kimName);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ConversationListFragment conversations = ConversationListFragment.newInstance(null);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, conversations).commitNow();
        // Waits for the list to load; the test then opens its first row.
        OneToOneChatJobTest.await(() -> !conversations.displayList.isEmpty());
        ConversationInfo row = conversations.displayList.get(0);
        // openConversation starts the chat screen from the host, and that start is read back as
        // the host's next started intent.
        conversations.openConversation(row);
        ChattingActivity read = Robolectric.buildActivity(ChattingActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // The card is looked for until it shows in the chat's view tree.
        OneToOneChatJobTest.await(() -> card(read.getWindow().getDecorView()) != null);
        View card = card(read.getWindow().getDecorView());
        assertTrue(OneToOneChatJobTest.shows(card, "Optics"));
        card.performClick();
        Intent toMiddle = shadowOf(read).getNextStartedActivity();
        assertEquals(CourseCloneMiddleActivity.class.getName(), toMiddle.getComponent().getClassName());
        CourseCloneMiddleActivity middle = Robolectric.buildActivity(CourseCloneMiddleActivity.class, toMiddle).setup().get();
        assertTrue(OneToOneChatJobTest.shows(middle.getWindow().getDecorView(), "Optics"));
        shadowOf(middle).clearNextStartedActivities(); // the pages started before it (the share page) are not looked for
        middle.findViewById(R.id.btnClone).performClick();
        // peek waits for the next screen without taking it, so getNextStartedActivity below still
        // returns it.
        OneToOneChatJobTest.await(() -> shadowOf(middle).peekNextStartedActivity() != null);
        Intent toCopy = shadowOf(middle).getNextStartedActivity();
        // The copy page must be opened in CreateCourseActivity.MODE_CLONE.
        assertEquals(CreateCourseActivity.MODE_CLONE, toCopy.getIntExtra("mode", 0));

        // his copy, under his name, is a course he teaches
        Activity copy = Robolectric.buildActivity(CreateCourseActivity.class, toCopy).setup().get();
        ((EditText) copy.findViewById(R.id.et_course_name)).setText("Optics from Lou");
        ((CToolbar) copy.findViewById(R.id.viewTitleBar)).getRightAction().performClick();
        // The copy can reach the server after the tap, so the course list is polled until the new
        // name appears.
        OneToOneChatJobTest.await(() -> taught().contains("Optics from Lou"));
        assertTrue(taught().contains("Optics from Lou"));
    }

    /**
     * Fetches the course list. Any failure gives an empty string, so a polling wait keeps going
     * instead of throwing.
     */
    private static String taught() {
        try {
            return get("http://mobilelearn.example/apis/course/backClazzData");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Reads a URL's whole body as UTF-8 text, closing the stream through try-with-resources.
     */
    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** the course card among the chat's rows */
    private static View card(View root) {
        // A depth-first search of the view tree. A shown AttachmentViewCourseClone is returned at
        // once, and a group's children are searched in order with the first hit winning. It
        // returns null when no card is shown.
        if (root instanceof AttachmentViewCourseClone && root.isShown()) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = card(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
