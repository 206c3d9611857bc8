/*
 * Tests of the online lesson run under Robolectric, and the static helpers here, signIn, joinRoom
 * and await, are reused by EndLessonForAllTest. Each lesson test clears AccountManager.instance,
 * creates a new manager, signs an account in through the login screen, opens a room by its code
 * and calls LessonOnlineManager's leave() when done. Room, member and group state are read from
 * LessonOnlineManager and ConferenceUserManager singletons, which is why each test leaves before
 * it ends.
 */
package conference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.ConferenceUserManager;
import com.elnoren.mobile.conferencesw.LessonMemberSwActivity;
import com.elnoren.mobile.conferencesw.LessonMemberSwFragment;
import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.conferencesw.LesssonOnlineActivitySw;
import com.elnoren.mobile.conferencesw.OnlineCourseGroupAdapter;
import com.elnoren.mobile.conferencesw.UserStatusData;
import com.elnoren.mobile.conferencesw.bean.LessonGroupData;
import com.elnoren.mobile.conferencesw.view.MeetWaterView;
import com.elnoren.mobile.study.account.LoginActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.AppLoginFlow;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;
import study.FollowTest;

/** The online lesson: one account opens a room by its code, leaves, and a second account joins the same room. */
@RunWith(RobolectricTestRunner.class)
public class OnlineLessonTest {

    /**
     * Delegates the polling to FollowTest.await, so these helpers and the tests that reuse them
     * wait in one way.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        FollowTest.await(done);
    }

    /**
     * Signs in through the real LoginActivity: the account field gets the name and the password
     * field "pw-" plus the name (so "leda" types "pw-leda").
     */
    static void signIn(AccountManager manager, String name) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText(name);
        ((EditText) login.findViewById(R.id.et_password)).setText("pw-" + name);
        login.findViewById(R.id.btn_login).performClick();
        // Login completes asynchronously; done only once the given manager's account reports the
        // typed name.
        await(() -> name.equals(manager.getAccount().getUname()));
    }

    /**
     * Opens the lesson activity with the room code as the "channel" extra and waits until it shows
     * a title or starts finishing. The second case lets a caller test a room that closes, such as
     * the empty code at the end of the first test. The controller is returned so callers can use
     * get() or drive its lifecycle.
     */
    static ActivityController<LesssonOnlineActivitySw> joinRoom(Application app, String code) throws InterruptedException {
        Intent intent = new Intent(app, LesssonOnlineActivitySw.class).putExtra("channel", code);
        ActivityController<LesssonOnlineActivitySw> room = Robolectric.buildActivity(LesssonOnlineActivitySw.class, intent).setup();
        TextView title = room.get().findViewById(R.id.tv_title);
        await(() -> title.getText().length() > 0 || room.get().isFinishing());
        return room;
    }

    @Test
    public void secondAccountJoinsTheRoomTheFirstOpened() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new AppLoginFlow(app), null);
        signIn(manager, "leda");
        LesssonOnlineActivitySw first = joinRoom(app, "314159").get();
        assertEquals("leda's lesson 314159", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
        // Kept so the second account can be checked to join this same meeting, not a new one under
        // the same code.
        String uuid = LessonOnlineManager.getInstance(app).getMeetingUuid();
        // The member count arrives asynchronously; with only leda in the room it must reach 1
        // before the label is read.
        await(() -> LessonOnlineManager.getInstance(app).getMemberCount() == 1);
        assertEquals("1 online", ((TextView) first.findViewById(R.id.tv_member_count)).getText().toString());
        first.findViewById(R.id.tv_members).performClick();
        Intent members = shadowOf(first).getNextStartedActivity();
        assertEquals(LessonMemberSwActivity.class.getName(), members.getComponent().getClassName());
        // Leaves through the manager rather than a button; the room must be finishing at once,
        // with no wait.
        LessonOnlineManager.getInstance(app).leave();
        assertTrue(first.isFinishing());

        signIn(manager, "marc");
        LesssonOnlineActivitySw second = joinRoom(app, "314159").get();
        // The title still names leda, who opened the room, though marc is signed in; the uuid
        // check confirms marc joined that same meeting.
        assertEquals("leda's lesson 314159", ((TextView) second.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(uuid, LessonOnlineManager.getInstance(app).getMeetingUuid());
        // Again 1, since leda left before marc joined.
        await(() -> LessonOnlineManager.getInstance(app).getMemberCount() == 1);
        assertEquals("1 online", ((TextView) second.findViewById(R.id.tv_member_count)).getText().toString());
        // The conference's local uid must be the signed-in account's puid parsed as an int, here
        // marc's.
        assertEquals(Integer.parseInt(manager.getAccount().getPuid()), ConferenceUserManager.getInstance().localUid);
        LessonOnlineManager.getInstance(app).leave();

        // an empty room code names no room: the lesson says so and closes
        assertTrue(joinRoom(app, "").get().isFinishing());
    }

    @Test
    public void theMembersScreenKeepsOneListWhenRecreated() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new AppLoginFlow(app), null);
        signIn(manager, "nell");
        LesssonOnlineActivitySw room = joinRoom(app, "271828").get();
        await(() -> LessonOnlineManager.getInstance(app).getMemberCount() == 1);
        room.findViewById(R.id.tv_members).performClick();
        // Builds the members screen from the intent the room's members button started.
        ActivityController<LessonMemberSwActivity> members = Robolectric.buildActivity(LessonMemberSwActivity.class, shadowOf(room).getNextStartedActivity()).setup();
        // turned or restored: the one list the screen had comes back, with no second one over it
        members.recreate();
        // Counting by fragment type after recreate catches a second list added over the one the
        // screen restored; exactly one must remain.
        assertEquals(1, members.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof LessonMemberSwFragment).count());
        LessonOnlineManager.getInstance(app).leave();
    }

    @Test
    public void membersAlreadyInAGroupAreNotCountedAsOutsideGroups() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new AppLoginFlow(app), null);
        signIn(manager, "olga");
        LesssonOnlineActivitySw room = joinRoom(app, "161803").get();
        // Waits until the signed-in user is known to ConferenceUserManager, so the member list
        // built below includes that uid.
        await(() -> ConferenceUserManager.getInstance().findByUid(Integer.parseInt(manager.getAccount().getPuid())) != null);
        OnlineCourseGroupAdapter adapter = new OnlineCourseGroupAdapter(room);
        // the meeting server's group detail: group 7 holds everyone in the room
        StringBuilder members = new StringBuilder();
        for (UserStatusData user : ConferenceUserManager.getInstance().getUserStatusList()) {
            // Each user becomes one groupMembers entry, joined by commas after the first; a user
            // with uid 12 gives {"uid":"12","groupId":7}.
            members.append(members.length() == 0 ? "" : ",").append("{\"uid\":\"").append(user.getUid()).append("\",\"groupId\":7}");
        }
        ((MutableLiveData<LessonGroupData>) LessonOnlineManager.getInstance(app).getLessonGroupLiveData()).setValue(new Gson().fromJson(
                "{\"groups\":[{\"groupId\":7,\"moocGroupId\":7,\"groupName\":\"Group 1\",\"stuNum\":1}],\"groupMembers\":[" + members + "]}", LessonGroupData.class));
        // Every member is inside group 7, so the adapter must show just that one group and nothing
        // for members outside groups.
        assertEquals(1, adapter.getItemCount());
        assertEquals("Group 1", adapter.getGroup(0).getGroupName());
        LessonOnlineManager.getInstance(app).leave();
    }

    @Test
    public void aScrollingWatermarkMovesEachTimeItIsDrawn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout screen = new FrameLayout(activity);
        MeetWaterView water = new MeetWaterView(activity);
        screen.addView(water);
        water.updateWaterMark("olga", "54000001", 1, 1, "");
        // Measured and laid out at 480x800 before drawing, so the watermark has a size to scroll
        // across.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        screen.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        // After a single draw the offset must equal minus one scrollStep.
        assertEquals(-water.scrollStep, water.scrollOffset);
    }
}
