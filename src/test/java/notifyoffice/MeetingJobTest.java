/*
 * Joins a meeting room through the launcher under Robolectric. It declares a camera and grants
 * camera, audio and storage permissions before the meeting screen is built. It opens room 123456
 * and builds the activity from the recorded intent. It waits until the meeting SDK's static
 * manager exists and reports that room id. It then taps the audio switch twice, waiting each time
 * for the mute label to change.
 */
package notifyoffice;

import static notifyoffice.NoticeListJobTest.idleUntil;
import static notifyoffice.NoticeListJobTest.signIn;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.calvodor.multiVoice.ZalveToMeeting;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.meeting.MeetingActivity;
import com.elnoren.mobile.meeting.MeetingLauncher;
import com.elnoren.mobile.study.account.StudyCertificationDelegate;
import com.elnoren.study.account.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A meeting room opened as a shared meeting opens it (MeetingLauncher): the meeting screen signs in to the meeting
 * SDK as the account, joins the room, and its microphone button mutes and unmutes.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingJobTest {

    @Test
    public void theMeetingIsJoinedAndTheMicrophoneMutes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new StudyCertificationDelegate(app), null);
        signIn(manager, "notify-mia");
        // Robolectric reports no camera and denies permissions unless told otherwise, so both are
        // set before the screen starts.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MeetingLauncher.openMeetingById(app, "123456");
        Intent opened = shadowOf(app).getNextStartedActivity();
        MeetingActivity meeting = Robolectric.buildActivity(MeetingActivity.class, opened).setup().get();
        // The manager is static and null until the SDK sets it, so it is null-checked before its
        // meeting info is read.
        idleUntil(() -> ZalveToMeeting.zalveToMeetingManager != null && "123456".equals(ZalveToMeeting.zalveToMeetingManager.getMeetingInfo().roomId));
        // A screen that had given up on joining would be finishing; this confirms it stayed open.
        assertFalse(meeting.isFinishing());
        TextView mute = meeting.findViewById(R.id.meeting_voice_mute);
        meeting.findViewById(R.id.switch_audio_state).performClick();
        // The first tap switches the label to its muted text, and the second tap switches it back.
        idleUntil(() -> "取消静音".contentEquals(mute.getText()));
        assertEquals("取消静音", mute.getText().toString());
        meeting.findViewById(R.id.switch_audio_state).performClick();
        idleUntil(() -> "静音".contentEquals(mute.getText()));
        assertEquals("静音", mute.getText().toString());
    }
}
