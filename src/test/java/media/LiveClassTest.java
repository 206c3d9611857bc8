/*
 * Holds the helpers that the live tests in this package share, plus two tests of its own. signIn,
 * goOn and next step through the login, the mobile-data notice and the next started screen.
 * hostStartsALive resets the account manager, signs in a new account and certifies it. It then
 * accepts the live agreement and starts a stream with a title. viewerFinds opens
 * RequestLiveParamsActivity for that stream and returns the launcher it hands on to. The tests
 * check that a viewer's LiveActivity gets the host's title and puid, and that zooming keeps the
 * player view's width above zero.
 */
package media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.live.LaunchLiveActivity;
import com.elnoren.mobile.live.LiveActivity;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LiveProtocolActivity;
import com.elnoren.mobile.live.RequestLiveParamsActivity;
import com.elnoren.mobile.study.account.LoginActivity;
import com.elnoren.mobile.webapp.jsprotocal.user.RefreshCertifyStatusProtocol;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.AppLoginFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import study.FollowTest;

/**
 * A live class: ann, certified by the certification page's answer, starts a live (LaunchLiveActivity, the live
 * agreement, LiveActivity's title and Start the live); ben finds it by its stream (RequestLiveParamsActivity) and
 * watches it in LiveActivity, whose player shows ann as the host.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveClassTest {

    /**
     * Delegates to FollowTest.await, so the other tests in this package can reach it through
     * LiveClassTest.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        FollowTest.await(done);
    }

    /**
     * The password is always "pw-" plus the name, so one name both creates and signs in the same
     * account on later calls.
     */
    static void signIn(String name) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText(name);
        ((EditText) login.findViewById(R.id.et_password)).setText("pw-" + name);
        login.findViewById(R.id.btn_login).performClick();
        // Waits for this exact user name rather than for "not a guest", because another account
        // may still be signed in from an earlier step.
        await(() -> name.equals(AccountManager.getInstance().getAccount().getUname()));
    }

    /** The not-on-Wi-Fi notice's Continue, where the device is on mobile data. */
    static void goOn() {
        // The latest dialog may be an older one that is already dismissed, so OK is clicked only
        // on a CustomerDialog that is still showing; otherwise the looper is just drained.
        if (ShadowDialog.getLatestDialog() instanceof CustomerDialog && ShadowDialog.getLatestDialog().isShowing()) {
            ((CustomerDialog) ShadowDialog.getLatestDialog()).okButton.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A one-slot array lets the lambda keep the intent it finds.
     */
    static Intent next(Activity from) throws InterruptedException {
        Intent[] started = new Intent[1];
        // getNextStartedActivity takes the intent off the shadow's queue, so it is stored the
        // moment it is seen rather than fetched a second time.
        await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertNotNull(started[0]);
        return started[0];
    }

    /** A new account, certified by the certification page's answer, starts a live with this title; its page on air. */
    static LiveActivity hostStartsALive(String name, String title) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing the static instance makes createInstanceWith build a manager with AppLoginFlow
        // for this host, not reuse one from an earlier test.
        AccountManager.instance = null;
        AccountManager.createInstanceWith(app, new AppLoginFlow(app), null);
        // Camera and microphone are granted before any live screen is built.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        signIn(name);

        // The same launch intent is used for both launches below, before and after certification.
        Intent launchLive = new Intent(app, LaunchLiveActivity.class).putExtra("method", "live");
        LaunchLiveActivity first = Robolectric.buildActivity(LaunchLiveActivity.class, launchLive).setup().get();
        goOn();
        // a new account is not certified: 同意 opens the certification page, whose answer certifies her
        ((CustomerDialog) ShadowDialog.getLatestDialog()).okButton.performClick();
        // Takes the certification page's intent off the queue without building that page.
        next(first);
        // The certification answer is given by running the protocol directly with the first
        // launcher as its context.
        new RefreshCertifyStatusProtocol(first, null).execute("{\"certifyStatus\":1}");

        // A second launcher, started after certification, goes on to the agreement instead of the
        // certification dialog.
        LaunchLiveActivity launch = Robolectric.buildActivity(LaunchLiveActivity.class, launchLive).setup().get();
        goOn();
        Intent agreement = next(launch);
        LiveProtocolActivity protocol = Robolectric.buildActivity(LiveProtocolActivity.class, agreement).setup().get();
        protocol.findViewById(R.id.btnAgree).performClick();
        // Hands the agreement's RESULT_OK back to the launcher, which then starts LiveActivity,
        // picked up by next below.
        shadowOf(launch).receiveResult(agreement, Activity.RESULT_OK, null);
        LiveActivity host = Robolectric.buildActivity(LiveActivity.class, next(launch)).setup().get();
        // Drains the main looper before the title field is filled in.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) host.findViewById(R.id.et_title)).setText(title);
        host.liveController.getLiveStreamer().startButton.performClick();
        // Streaming has started once the streamer's liveParams is set; the returned page keeps
        // that value for the callers.
        await(() -> host.liveController.getLiveStreamer().liveParams != null);
        return host;
    }

    /** A viewer finds the live by its stream (RequestLiveParamsActivity, which no code opens): the launcher it hands on to. */
    static LaunchLiveActivity viewerFinds(LiveParams live) throws InterruptedException {
        // The finder is given the stream's name and vdoid from the host's LiveParams.
        Intent find = new Intent(RuntimeEnvironment.getApplication(), RequestLiveParamsActivity.class)
                .putExtra("streamName", live.getStreamName()).putExtra("vdoid", live.getVdoid());
        ActivityController<RequestLiveParamsActivity> finding = Robolectric.buildActivity(RequestLiveParamsActivity.class, find).setup();
        RequestLiveParamsActivity finder = finding.get();
        // Either outcome ends the wait; peekNextStartedActivity leaves the intent queued, so
        // next(finder) can still take it.
        await(() -> finder.isFinishing() || shadowOf(finder).peekNextStartedActivity() != null);
        if (finder.isFinishing()) {
            // A finder that is finishing is taken through pause, stop and destroy before the
            // launcher is built.
            finding.pause().stop().destroy(); // as the system ends a finished screen
        }
        LaunchLiveActivity join = Robolectric.buildActivity(LaunchLiveActivity.class, next(finder)).setup().get();
        // The launcher may show the mobile-data notice, so it is continued before the launcher is
        // returned.
        goOn();
        return join;
    }

    @Test
    public void aHostStartsALiveAndAViewerWatchesIt() throws Exception {
        LiveActivity host = hostStartsALive("media-ann", "Optics");
        String ann = AccountManager.getInstance().getAccount().getPuid();
        LiveParams live = host.liveController.getLiveStreamer().liveParams;
        assertEquals("Optics", live.getLiveTitle());

        signIn("media-ben");
        LaunchLiveActivity join = viewerFinds(live);
        LiveActivity viewer = Robolectric.buildActivity(LiveActivity.class, next(join)).setup().get();
        LiveParams watched = viewer.getIntent().getParcelableExtra("liveParams");
        assertEquals("Optics", watched.getLiveTitle());
        // The puid in the viewer's params is compared as a string with the host account's puid.
        assertEquals(ann, String.valueOf(watched.getPuid()));
        assertNotNull(viewer.liveController.getLivePlayer());
    }

    @Test
    public void aViewersZoomBeforeTheVideoSizeIsKnownKeepsTheVideoShown() throws Exception {
        LiveParams live = hostStartsALive("media-ida", "Lenses").liveController.getLiveStreamer().liveParams;
        signIn("media-jon");
        LiveActivity viewer = Robolectric.buildActivity(LiveActivity.class, next(viewerFinds(live))).setup().get();
        viewer.liveController.getLivePlayer().findViewById(R.id.ibtn_zoom).performClick(); // the player engine is a stand-in: no video size comes
        // Advances the main looper clock by one second, so tasks posted with a delay of up to one
        // second run before the width is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A width above zero means the player view still has a visible size after the zoom.
        assertTrue(viewer.liveController.getLivePlayer().findViewById(R.id.sv_player).getLayoutParams().width > 0);
    }
}
