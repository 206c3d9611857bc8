/*
 * Joins a room through OnlineLessonTest.joinRoom and leaves it through LessonOnlineManager. It
 * then opens the waiting room with the static start helper and builds the activity from the intent
 * started on the joined activity. The tip text and the leave control are checked. A second waiting
 * room, built with no extras, must finish right away.
 */
package conference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.conferencesw.LesssonOnlineWaitingRoomActivitySw;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.AppLoginFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The online lesson's waiting room, after a lesson was left: it tells the user to wait; Leave class closes it. */
@RunWith(RobolectricTestRunner.class)
public class WaitingRoomTest {

    @Test
    public void waitingRoomAfterALessonShowsItsNoticeAndLeaves() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager.instance = null;
        OnlineLessonTest.signIn(AccountManager.createInstanceWith(app, new AppLoginFlow(app), null), "conf-wait-ivy");
        // The activity returned by joinRoom becomes the host that the waiting room is started from
        // below.
        Activity from = OnlineLessonTest.joinRoom(app, "271828").get();
        LessonOnlineManager.getInstance(app).leave();
        // The two nulls are passed as they stand; the room opens with only the uuid and the room
        // id.
        LesssonOnlineWaitingRoomActivitySw.start(from, "conf-wait-uuid", "271828", null, null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        LesssonOnlineWaitingRoomActivitySw room =
                Robolectric.buildActivity(LesssonOnlineWaitingRoomActivitySw.class, intent).setup().get();
        assertEquals("You're in the waiting room. The teacher will let you in soon.",
                ((TextView) room.findViewById(R.id.tv_tip)).getText().toString());
        room.findViewById(R.id.rl_leave_class).performClick();
        assertTrue(room.isFinishing());

        // Built from the default intent, without the extras that start supplies, the room finishes
        // itself during setup.
        LesssonOnlineWaitingRoomActivitySw bare = Robolectric.buildActivity(LesssonOnlineWaitingRoomActivitySw.class).setup().get();
        assertTrue(bare.isFinishing());
    }
}
