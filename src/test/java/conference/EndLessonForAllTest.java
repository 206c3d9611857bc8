/*
 * Checks under Robolectric that the account that opens room 271828 becomes host, sees the leave
 * dialog's neutral button shown and labelled "End the lesson for all", and that pressing it
 * finishes the room. A second account then asking for the same code gets a room titled with its
 * own name, not the first account's. Sign-in, joining and waiting come from OnlineLessonTest's
 * static helpers, after AccountManager.instance is cleared and a new manager is created for this
 * test.
 */
package conference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.conferencesw.LesssonOnlineActivitySw;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.AppLoginFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The room's creator learns the host role from the meeting's teachers and ends the lesson for all. */
@RunWith(RobolectricTestRunner.class)
public class EndLessonForAllTest {

    @Test
    public void creatorEndsTheLessonForAll() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new AppLoginFlow(app), null);
        OnlineLessonTest.signIn(manager, "nora");
        LesssonOnlineActivitySw room = OnlineLessonTest.joinRoom(app, "271828").get();
        // Host status arrives asynchronously, so the dialog's end button is looked at only once
        // the manager reports host.
        OnlineLessonTest.await(() -> LessonOnlineManager.getInstance(app).isHost());
        room.findViewById(R.id.tv_leave).performClick();
        Button end = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(View.VISIBLE, end.getVisibility());
        assertEquals("End the lesson for all", end.getText().toString());
        end.performClick();
        // Ending runs after the click returns, so wait for the activity to start finishing before
        // asserting it.
        OnlineLessonTest.await(room::isFinishing);
        assertTrue(room.isFinishing());

        // the lesson has ended: the next account asking for its code opens a room of its own
        OnlineLessonTest.signIn(manager, "otto");
        LesssonOnlineActivitySw next = OnlineLessonTest.joinRoom(app, "271828").get();
        assertEquals("otto's lesson 271828", ((TextView) next.findViewById(R.id.tv_title)).getText().toString());
        // Leaves otto's room, as the other lesson tests do at their end.
        LessonOnlineManager.getInstance(app).leave();
    }
}
