/*
 * Exercises the standard video player view inside a plain activity. It covers the player's states
 * (normal, preparing, playing, pause, error), the single active player tracked by PlayerManager,
 * the mobile-data tip, and handing playback to a fullscreen copy and back. Each test sets the
 * reported network type, builds the player with a callback that records prepare and error events,
 * and advances time with idle(). Tests that must reach playback use a local video file from the
 * test resources; the others use a remote address that serves no video.
 */
package media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import callback.PlayerActionAdapter;

import com.elnoren.videoplayer.R;
import com.elnoren.videoplayer.base.ABSBaseVideoPlayer;
import com.elnoren.videoplayer.player.StandardVideoPlayer;
import com.elnoren.videoplayer.playermanager.PlayerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    private static final String URL = "https://video.example/lecture1.mp4";

    /**
     * Replaces the active network with a connected one of the given type; the player checks it
     * when start is pressed.
     */
    private static void network(Context context, int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Advances the main looper's clock by 20 ms and sleeps 20 ms of real time, so scheduled UI
     * work and the player's own threads move together. Fifty calls give about one second of app
     * clock.
     */
    private static void idle() throws InterruptedException {
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        Thread.sleep(20);
    }

    /**
     * Attaches a new player to the activity and records only two callbacks, as "prepare <url>" and
     * "error <url>", which lets the tests compare the exact event order.
     */
    private static StandardVideoPlayer player(Activity activity, List<String> events, String url) {
        StandardVideoPlayer player = new StandardVideoPlayer(activity);
        activity.setContentView(player);
        player.setVideoAllCallBack(new PlayerActionAdapter() {
            @Override
            public void onStartPrepared(String url, Object... objects) {
                events.add("prepare " + url);
            }

            @Override
            public void onPlayError(String url, Object... objects) {
                events.add("error " + url);
            }
        });
        player.setUp(url, false, "Lecture 1");
        return player;
    }

    @Test
    public void startOnWifiPlaysTheVideoAndTheStartButtonPausesIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        network(activity, ConnectivityManager.TYPE_WIFI);
        List<String> events = new ArrayList<>();
        // The relative path resolves against the test's working directory; the absolute form is
        // what the player opens and what the events report.
        String video = new File("src/test/resources/media/lecture.mp4").getAbsolutePath();
        StandardVideoPlayer player = player(activity, events, video);
        assertEquals(ABSBaseVideoPlayer.STATE_NORMAL, player.getCurrentState());

        // Pressing start on wifi begins preparing straight away, with the loading view shown, and
        // registers this player as the manager's listener.
        player.findViewById(R.id.start).performClick();
        assertEquals(ABSBaseVideoPlayer.STATE_PREPARING, player.getCurrentState());
        assertEquals(View.VISIBLE, player.findViewById(R.id.loading).getVisibility());
        assertSame(player, PlayerManager.instance().listener());

        // the IJK stand-in reads the video's length (10 s) and plays it on the app's clock
        for (long end = System.nanoTime() + 60_000_000_000L; player.getCurrentState() == ABSBaseVideoPlayer.STATE_PREPARING && System.nanoTime() < end; ) idle();
        assertEquals(ABSBaseVideoPlayer.STATE_PLAYING, player.getCurrentState());
        assertEquals(10000, player.getDuration());
        // Fifty idles give about 1000 ms of clock, so a position of at least 900 ms allows for
        // slack at start and stop.
        for (int i = 0; i < 50; i++) idle();
        // the start button pauses it where it is, and the clock runs on without it
        player.findViewById(R.id.start).performClick();
        assertEquals(ABSBaseVideoPlayer.STATE_PAUSE, player.getCurrentState());
        int at = player.getCurrentPositionWhenPlaying();
        assertTrue(at >= 900);
        for (int i = 0; i < 50; i++) idle();
        // Another second of clock leaves the position unchanged, which shows the pause really
        // stopped playback.
        assertEquals(at, player.getCurrentPositionWhenPlaying());
        // A single prepare with no error means pausing raised no error callback.
        assertEquals(List.of("prepare " + video), events);
    }

    @Test
    public void aPauseWhileTheVideoIsPreparedHoldsItUntilResumed() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        network(activity, ConnectivityManager.TYPE_WIFI);
        String video = new File("src/test/resources/media/lecture.mp4").getAbsolutePath();
        StandardVideoPlayer player = player(activity, new ArrayList<>(), video);

        // the screen is paused while the video is still being read: once ready it stays paused at the start
        player.findViewById(R.id.start).performClick();
        assertEquals(ABSBaseVideoPlayer.STATE_PREPARING, player.getCurrentState());
        // Pausing while still preparing must hold the video, so it ends in the pause state at
        // position 0 instead of playing.
        player.onPauseVideo();
        for (long end = System.nanoTime() + 60_000_000_000L; player.getCurrentState() == ABSBaseVideoPlayer.STATE_PREPARING && System.nanoTime() < end; ) idle();
        assertEquals(ABSBaseVideoPlayer.STATE_PAUSE, player.getCurrentState());
        for (int i = 0; i < 50; i++) idle();
        assertEquals(0, player.getCurrentPositionWhenPlaying());
        // back on screen, it plays on
        player.onResumeVideo();
        // Resuming switches to playing at once, with no looper turn needed.
        assertEquals(ABSBaseVideoPlayer.STATE_PLAYING, player.getCurrentState());
        for (int i = 0; i < 50; i++) idle();
        assertTrue(player.getCurrentPositionWhenPlaying() >= 900);
    }

    @Test
    public void aSecondVideoStartedTakesThePlayerAndTheFirstShowsNoError() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        network(activity, ConnectivityManager.TYPE_WIFI);
        List<String> first = new ArrayList<>();
        StandardVideoPlayer one = player(activity, first, URL);
        one.findViewById(R.id.start).performClick();
        assertEquals(ABSBaseVideoPlayer.STATE_PREPARING, one.getCurrentState());

        StandardVideoPlayer two = player(activity, new ArrayList<>(), URL);
        two.findViewById(R.id.start).performClick();
        // Starting the second player takes the manager's listener from the first and returns the
        // first to normal.
        assertSame(two, PlayerManager.instance().listener());
        assertEquals(ABSBaseVideoPlayer.STATE_PREPARING, two.getCurrentState());
        assertEquals(ABSBaseVideoPlayer.STATE_NORMAL, one.getCurrentState());
        // The first player logged its own prepare and nothing else, so losing the player to
        // another raised no error on it.
        assertEquals(List.of("prepare " + URL), first);
    }

    @Test
    public void anAddressWithNoVideoEndsInTheErrorShown() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        network(activity, ConnectivityManager.TYPE_WIFI);
        List<String> events = new ArrayList<>();
        StandardVideoPlayer player = player(activity, events, URL);

        // video.example serves no such video: preparing ends in the engine's error, which the player shows
        player.findViewById(R.id.start).performClick();
        // The remote address has no video behind it, so preparing ends in the engine's error after
        // this wait.
        for (long end = System.nanoTime() + 60_000_000_000L; player.getCurrentState() == ABSBaseVideoPlayer.STATE_PREPARING && System.nanoTime() < end; ) idle();
        assertEquals(ABSBaseVideoPlayer.STATE_ERROR, player.getCurrentState());
        assertEquals(List.of("prepare " + URL, "error " + URL), events);
        // In the error state the loading view is hidden, and the start button's content
        // description switches to the error one.
        assertEquals(View.INVISIBLE, player.findViewById(R.id.loading).getVisibility());
        assertEquals(activity.getString(R.string.accessibility_error_content_description),
                player.findViewById(R.id.start).getContentDescription());
    }

    @Test
    public void onMobileDataNothingPlaysUntilTheTipIsConfirmed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        network(activity, ConnectivityManager.TYPE_MOBILE);
        List<String> events = new ArrayList<>();
        StandardVideoPlayer player = player(activity, events, URL);

        player.findViewById(R.id.start).performClick();
        // On mobile data, start only shows the tip: the state stays normal and no prepare event is
        // sent.
        Dialog tip = ShadowDialog.getLatestDialog();
        assertNotNull(tip);
        assertTrue(tip.isShowing());
        assertEquals(ABSBaseVideoPlayer.STATE_NORMAL, player.getCurrentState());
        assertTrue(events.isEmpty());

        // Confirming the tip starts preparing, with exactly one prepare event.
        player.wifiDialog.okButton.performClick();
        assertEquals(ABSBaseVideoPlayer.STATE_PREPARING, player.getCurrentState());
        assertEquals(List.of("prepare " + URL), events);
    }

    @Test
    public void fullscreenCopyTakesThePlayerAndHandsItBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        network(activity, ConnectivityManager.TYPE_WIFI);
        StandardVideoPlayer player = player(activity, new ArrayList<>(), URL);
        player.findViewById(R.id.start).performClick();

        // The fullscreen copy is a new instance of the same class; it takes over the listener and
        // the current-player role, and it carries the preparing state.
        ABSBaseVideoPlayer full = player.startWindowFullscreen(activity, false, false);
        assertNotNull(full);
        assertEquals(StandardVideoPlayer.class, full.getClass());
        assertTrue(full.isFullscreen());
        assertSame(full, PlayerManager.instance().listener());
        assertSame(full, player.getCurrentPlayer());
        assertEquals(ABSBaseVideoPlayer.STATE_PREPARING, full.getCurrentState());

        // The copy's own fullscreen button closes it, which clears the fullscreen player and hands
        // the listener and current-player role back to the original.
        full.findViewById(R.id.fullScreen).performClick();
        assertNull(player.getFullscreenPlayer());
        assertSame(player, PlayerManager.instance().listener());
        assertSame(player, player.getCurrentPlayer());
    }
}
