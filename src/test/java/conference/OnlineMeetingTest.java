/*
 * Drives the online meeting end to end under Robolectric. Each test resets the account singleton,
 * signs in through OnlineLessonTest.signIn and feeds CxMeeting a JSON payload on a plain host
 * activity. It then builds whatever activity the resulting intent names. The first test follows
 * the meeting to its member count, the member list and the back-press confirmation. The second
 * recreates the member list and counts its fragments, and the third checks that a job URL ending
 * in a lone percent sign still opens the meeting. The helpers onScreen and tap walk a view tree
 * depth first to find a TextView by its exact text.
 */
package conference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencehx.LessonMemberActivity;
import com.elnoren.mobile.conferencehx.LessonMemberFragment;
import com.elnoren.mobile.conferenceys.LesssonOnlineActivityYS;
import com.elnoren.mobile.webapp.jsprotocal.metting.CxMeeting;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.AppLoginFlow;

import app.book.ThrottleGate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The online meeting a page opens by its CLIENT_CXMEETING call with no lesson data (handed in here as the page makes
 * it): the meeting screen signs in to the meeting SDK as the account, joins the room and counts its members; leaving
 * after the confirmation closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineMeetingTest {

    @Test
    public void thePageOpensTheMeetingWhichCountsItsMembersAndIsLeft() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing the static instance before createInstanceWith gives each test a fresh manager,
        // so an account signed in by an earlier test cannot carry over into this one.
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new AppLoginFlow(app), null);
        OnlineLessonTest.signIn(manager, "mira65");
        // Camera and audio are granted before the meeting screen is built below, so it does not
        // stop at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // The page activity only hosts the start; CxMeeting reads the room ids from the JSON
        // string, and the next line expects exactly one activity started on the page.
        new CxMeeting(page, null).execute("{\"meetingRoomId\":\"97531\",\"chatRoomId\":\"c7\"}");
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(LesssonOnlineActivityYS.class.getName(), opened.getComponent().getClassName());
        // The meeting uid extra must equal the signed-in account's puid, which ties the meeting
        // sign-in to that account.
        assertEquals(manager.getAccount().getPuid(), opened.getStringExtra("meetingUid"));
        LesssonOnlineActivityYS meeting = Robolectric.buildActivity(LesssonOnlineActivityYS.class, opened).setup().get();
        TextView members = meeting.findViewById(R.id.tv_members);
        // The label fills in only after the room reports its members; await polls until any text
        // appears, and only then is the exact count compared.
        OnlineLessonTest.await(() -> members.getText().length() > 0);
        assertEquals("成员(1)", members.getText().toString());
        members.performClick();
        Intent memberPage = shadowOf(meeting).getNextStartedActivity();
        assertEquals(LessonMemberActivity.class.getName(), memberPage.getComponent().getClassName());
        // the members page lists the account itself on the screen, above its own bar (mute all)
        LessonMemberActivity list = Robolectric.buildActivity(LessonMemberActivity.class, memberPage).setup().get();
        // Idling the main looper runs work posted during setup, such as filling the list; without
        // it the row with the puid may not exist yet.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(onScreen(list.getWindow().getDecorView(), manager.getAccount().getPuid()));
        meeting.onBackPressed();
        // Back press only raises a confirmation dialog; tapping its confirm button is what
        // finishes the meeting, so isFinishing is checked after the tap.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertTrue(meeting.isFinishing());
    }

    @Test
    public void theMembersPageKeepsOneListWhenRecreated() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new AppLoginFlow(app), null);
        OnlineLessonTest.signIn(manager, "mira65");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        new CxMeeting(page, null).execute("{\"meetingRoomId\":\"97531\",\"chatRoomId\":\"c7\"}");
        LesssonOnlineActivityYS meeting = Robolectric.buildActivity(LesssonOnlineActivityYS.class, shadowOf(page).getNextStartedActivity()).setup().get();
        TextView members = meeting.findViewById(R.id.tv_members);
        OnlineLessonTest.await(() -> members.getText().length() > 0);
        members.performClick();
        ActivityController<LessonMemberActivity> list = Robolectric.buildActivity(LessonMemberActivity.class, shadowOf(meeting).getNextStartedActivity()).setup();
        // turned or restored: the one member list comes back, with no second one over it
        list.recreate();
        // Counting only fragments of the list type catches a second list added in onCreate on top
        // of the one the fragment manager restored; other fragments do not affect the count.
        assertEquals(1, list.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof LessonMemberFragment).count());
        meeting.onBackPressed();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
    }

    @Test
    public void aJobUrlWithABarePercentStillOpensTheMeeting() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new AppLoginFlow(app), null);
        OnlineLessonTest.signIn(manager, "mira65");
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        ThrottleGate.lastTime = 0; // the page's call comes more than a second after any other
        try {
            // The joburl value ends in a percent sign with no hex digits after it, which a strict
            // URL decoder rejects; the test still requires the meeting screen to start.
            new CxMeeting(page, null).execute("{\"meetingRoomId\":\"97531\",\"chatRoomId\":\"c7\",\"joburl\":\"https://apps.example/job?done=100%\"}");
            assertEquals(LesssonOnlineActivityYS.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Resetting the stamp again in finally leaves later tests with the same zero stamp
            // even when the assertion fails.
            ThrottleGate.lastTime = 0;
        }
    }

    /**
     * Returns true only for a TextView whose text equals the string exactly and that is shown with
     * a non-empty visible rectangle; a matching but hidden view returns false, and the search goes
     * on to later siblings.
     */
    private static boolean onScreen(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.isShown() && view.getGlobalVisibleRect(new android.graphics.Rect());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (onScreen(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * Clicks the first TextView, depth first, whose text matches exactly; performClick returns
     * false when no click listener ran, so the search then continues to later views.
     */
    private static boolean tap(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tap(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
