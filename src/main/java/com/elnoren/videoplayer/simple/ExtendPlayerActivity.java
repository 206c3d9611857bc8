/*
 * Plays the one VideoItem passed in the Intent, in the layout's ExtendVideoPlayer, and ties the
 * player to the activity lifecycle. onCreate reads the extras, wires the back button and the
 * completion callback, picks an address through videoUrl, and only then calls setUp and startPlay.
 * onPause and onResume pause and resume the video, and onDestroy releases the player.
 */
package com.elnoren.videoplayer.simple;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.videoplayer.model.VideoAddress;
import com.elnoren.videoplayer.model.VideoItem;
import com.elnoren.videoplayer.player.ExtendVideoPlayer;

import callback.PlayerActionAdapter;

/**
 * Plays one video (the "videoItem" extra: its m3u8 address, else its download address, under
 * its name); with "videoCompleteExist" the screen closes when the video has played to its end.
 */
public class ExtendPlayerActivity extends BaseActivity {

    public ExtendVideoPlayer player;
    public boolean exitOnComplete;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normal_video);
        player = findViewById(R.id.videoPlayer);
        // This is null when the extra is missing. videoUrl then returns null, so nothing is set up
        // or played.
        VideoItem videoItem = getIntent().getParcelableExtra("videoItem");
        exitOnComplete = getIntent().getBooleanExtra("videoCompleteExist", false);
        player.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only onAutoComplete is overridden here.
        player.setVideoAllCallBack(new PlayerActionAdapter() {
            @Override
            public void onAutoComplete(String url, Object... objects) {
                // When the flag is off, the screen stays open on the finished video.
                if (exitOnComplete) {
                    finish();
                }
            }
        });
        String url = videoUrl(videoItem);
        // TextUtils.isEmpty covers both null and "". With no address, the player view shows but is
        // never set up or started.
        if (!TextUtils.isEmpty(url)) {
            player.setUp(url, true, videoItem.getName());
            player.startPlay();
        }
    }

    /**
     * Prefers the m3u8 address. For example, an m3u8 of "" with a download address "d" gives "d".
     * When both are empty, the empty download value is returned, and onCreate skips it.
     */
    public static String videoUrl(VideoItem videoItem) {
        if (videoItem == null || videoItem.getAddress() == null) {
            return null;
        }
        VideoAddress address = videoItem.getAddress();
        return !TextUtils.isEmpty(address.getM3u8Url()) ? address.getM3u8Url() : address.getDownloadUrl();
    }

    @Override
    public void onPause() {
        super.onPause();
        player.onPauseVideo();
    }

    @Override
    public void onResume() {
        super.onResume();
        player.onResumeVideo();
    }

    @Override
    public void onDestroy() {
        // Releases the player before the activity itself is torn down.
        player.release();
        super.onDestroy();
    }
}
