/*
 * Tests two separate parts of the Android library. For the scanner screen, a typed code comes back
 * as the scan result, and the camera preview starts and stops the light sensor and scan line with
 * the activity's lifecycle. For CxAudioPlayer, it checks sequential and reversed stepping,
 * shuffle, and an emptied playlist. Tracks are registered with ShadowMediaPlayer so the shadow
 * player accepts their file URIs.
 */
package com.elnoren.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.android.media.audioplayer.Audio;
import com.elnoren.android.media.audioplayer.CxAudioPlayer;
import com.elnoren.android.scan.InputCodeActivity;
import com.elnoren.android.scan.ScanOptions;
import com.elnoren.android.scan.ScanResult;
import com.elnoren.android.scan.ScannerActivity;
import com.elnoren.android.scan.R;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

/** The scanner screen's typed-code path and its camera preview, and the audio player's playlist steps. */
@RunWith(RobolectricTestRunner.class)
public class ScannerAndAudioPlayerTest {

    @Test
    public void aTypedCodeComesBackAsTheScanResult() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ScannerActivity.class)
                .putExtra("SCAN_OPTIONS", new ScanOptions.Builder().setInput(true).build());
        ActivityController<ScannerActivity> controller = Robolectric.buildActivity(ScannerActivity.class, start).setup();
        ScannerActivity activity = controller.get();

        View input = activity.findViewById(R.id.inputCode);
        assertEquals(View.VISIBLE, input.getVisibility());
        input.performClick();

        ShadowActivity shadow = shadowOf(activity);
        Intent opened = shadow.getNextStartedActivityForResult().intent;
        assertEquals(InputCodeActivity.class.getName(), opened.getComponent().getClassName());

        // The result is delivered against the very intent that was opened, so the activity's
        // onActivityResult receives the typed code under InputCodeActivity.INPUT_CODE_KEY.
        shadow.receiveResult(opened, Activity.RESULT_OK, new Intent().putExtra(InputCodeActivity.INPUT_CODE_KEY, "9787111213826"));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The scanner sends back a ScanResult under "SCAN_RESULT", and the typed code is its first
        // scan.
        ScanResult result = shadow.getResultIntent().getParcelableExtra("SCAN_RESULT");
        assertEquals("9787111213826", result.scans[0].content);
    }

    @Test
    public void theScanLineAndLightSensorRunWhileTheCameraPreviews() {
        // The camera permission and the light sensor are set up before the activity is built, so
        // its setup finds both.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        ActivityController<ScannerActivity> controller = Robolectric.buildActivity(ScannerActivity.class).setup();
        ScannerActivity activity = controller.get();
        // the device lays out the preview surface and reports its size, which opens the camera and starts its preview
        SurfaceView surface = (SurfaceView) ((ViewGroup) activity.findViewById(R.id.previewLayout)).getChildAt(0);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            // Robolectric never reports a surface size by itself, so each registered callback gets
            // a 1080 by 1920 size by hand.
            callback.surfaceChanged(surface.getHolder(), PixelFormat.OPAQUE, 1080, 1920);
        }
        assertTrue(shadowOf(sensors).hasListener(activity.lightSensorListener));
        assertTrue(activity.scanLineAnimator.isStarted());

        // going to the background stops the preview, and with it the sensor and the scan line
        controller.pause().stop();
        assertFalse(shadowOf(sensors).hasListener(activity.lightSensorListener));
        assertFalse(activity.scanLineAnimator.isStarted());
    }

    /**
     * Each track gets a 60_000 ms length and a 0 ms preparation delay in ShadowMediaPlayer under
     * its file URI; without this the shadow player has no media for that data source.
     */
    private static Audio audio(String id) {
        Audio a = new Audio();
        a.setId(id);
        a.setTitle("track " + id);
        Uri uri = Uri.parse("file:///sdcard/" + id + ".mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
                new ShadowMediaPlayer.MediaInfo(60_000, 0));
        a.setData(uri);
        return a;
    }

    @Test
    public void sequentialPlayStopsAtTheEndsAndReversedPlayRunsBackwards() {
        CxAudioPlayer player = new CxAudioPlayer.Builder(RuntimeEnvironment.getApplication())
                .addAudio(audio("a")).addAudio(audio("b")).addAudio(audio("c"))
                .setStartIndex(0)
                .build2();

        player.playNext();
        assertEquals("b", player.getCurrentAudio().getId());
        player.playNext();
        assertEquals("c", player.getCurrentAudio().getId());
        assertFalse(player.hasNext());
        // In sequential play, playNext at the last track stays on "c" instead of wrapping to "a".
        player.playNext();
        assertEquals("c", player.getCurrentAudio().getId());

        player.playIndex(0);
        assertEquals(0, player.getOriginalIndex());
        // Reversed play runs the list backwards, so from index 0 there is no next, and
        // playPrevious moves forward to "b".
        player.setReversed(true);
        assertFalse(player.hasNext());
        player.playPrevious();
        assertEquals("b", player.getCurrentAudio().getId());
        player.stop();
    }

    @Test
    public void shuffleKeepsThePlayingTrackCurrent() {
        CxAudioPlayer.Builder builder = new CxAudioPlayer.Builder(RuntimeEnvironment.getApplication());
        // Thirty tracks make it unlikely that a shuffle leaves "s0" current by chance alone.
        for (int i = 0; i < 30; i++) {
            builder.addAudio(audio("s" + i));
        }
        CxAudioPlayer player = builder.setStartIndex(0).build2();
        player.playIndex(0);

        player.setPlayMode(CxAudioPlayer.SHUFFLE);
        assertEquals("s0", player.getCurrentAudio().getId());
        player.stop();
    }

    @Test
    public void anEmptyPlaylistDoesNotCrashAPlayingPlayer() {
        CxAudioPlayer player = new CxAudioPlayer.Builder(RuntimeEnvironment.getApplication())
                .addAudio(audio("a")).addAudio(audio("b"))
                .setStartIndex(0)
                .build2();
        player.playIndex(0);

        // After the playlist is emptied while a track plays, getCurrentAudio returns null, and
        // stop still runs.
        player.setPlaylist(Collections.emptyList());
        assertNull(player.getCurrentAudio());
        player.stop();
    }
}
