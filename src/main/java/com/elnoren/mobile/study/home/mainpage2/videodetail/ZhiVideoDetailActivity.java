/*
 * Plays one entry of a video list handed over in the intent, and moves to other entries when the
 * player reports events. onCreate reads the params and the list, finds the entry whose uuid
 * matches params (the first entry if none matches), and calls playCurrent. currentIndex is the
 * state shared by the callbacks: onPlayerClose and onVideoChanged move it and replay, and
 * getCurrentVideo reads it and returns null when it is out of range. playCurrent fills the text
 * views and asks VideoCacheManager for the playable data, which plays only if that item is still
 * current when the data arrives. The keep-screen-on flag follows play start, pause and release,
 * and pause, resume and destroy are passed on to the player.
 */
package com.elnoren.mobile.study.home.mainpage2.videodetail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoItem;
import com.elnoren.mobile.study.home.mainpage2.videodetail.bean.ZhiVideoDetailParams;
import com.elnoren.mobile.study.home.mainpage2.videodetail.player.PlayerEventCallback;
import com.elnoren.mobile.study.home.mainpage2.videodetail.player.ZhiVideoView;
import com.elnoren.mobile.study.home.mainpage2.videodetail.viewmodel.ZhiVideoDetailViewModel;

import java.util.ArrayList;
import java.util.List;

import video.VideoCacheManager;

/**
 * The Zhi video detail screen: plays the chosen video (params.uuid) and then the videos that
 * followed it in the list it was opened from, with the title, author and introduction of the one
 * playing.
 */
public class ZhiVideoDetailActivity extends BaseActivity implements PlayerEventCallback {

    /**
     * Both keys are written by start and read back by onCreate, so they must stay in step.
     */
    public static final String EXTRA_PARAMS = "params";
    public static final String EXTRA_VIDEO_LIST = "videoList";

    public ZhiVideoDetailParams params;
    /** The chosen video first, then those after it in the list it was opened from. */
    public List<VideoItem> videoList = new ArrayList<>();
    /**
     * Position in videoList of the item shown. getCurrentVideo treats any value outside 0..size-1
     * as no video, and playCurrent then does nothing.
     */
    public int currentIndex;
    public ZhiVideoView videoView;
    public TextView titleView;
    public TextView creatorView;
    public TextView introduceView;
    public ZhiVideoDetailViewModel viewModel;

    /**
     * A null videoList adds no list extra, so onCreate keeps videoList empty and nothing plays.
     * The list is copied into an ArrayList because the parcelable list extra needs that type.
     */
    public static void start(Context context, ZhiVideoDetailParams params, List<VideoItem> videoList) {
        Intent intent = new Intent(context, ZhiVideoDetailActivity.class);
        intent.putExtra(EXTRA_PARAMS, params);
        if (videoList != null) {
            intent.putParcelableArrayListExtra(EXTRA_VIDEO_LIST, new ArrayList<>(videoList));
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhi_video_detail);
        viewModel = new ViewModelProvider(this).get(ZhiVideoDetailViewModel.class);
        params = getIntent().getParcelableExtra(EXTRA_PARAMS);
        ArrayList<VideoItem> items = getIntent().getParcelableArrayListExtra(EXTRA_VIDEO_LIST);
        if (items != null) {
            videoList.addAll(items);
        }
        videoView = findViewById(R.id.zhi_video_view);
        titleView = findViewById(R.id.tv_video_title);
        creatorView = findViewById(R.id.tv_creator);
        introduceView = findViewById(R.id.tv_video_introduce);
        videoView.setPlayerEventCallback(this);
        // Must run after videoView is found, because it changes that view's layout params, and
        // after params is read, because it uses the ratio.
        fitPlayerHeight();
        currentIndex = 0;
        // For example, with list uuids a, b, c and params uuid b, currentIndex becomes 1. Null
        // params or an unknown uuid leaves 0, the first entry.
        if (params != null && params.getUuid() != null) {
            for (int i = 0; i < videoList.size(); i++) {
                if (params.getUuid().equals(videoList.get(i).getUuid())) {
                    currentIndex = i;
                    break;
                }
            }
        }
        playCurrent();
    }

    /** The player is as high as the screen's width at the video's ratio (width / height); 16:9 without one. */
    public final void fitPlayerHeight() {
        // For example, on a screen 1080 px wide with no ratio or a ratio of 0 or less, 16/9 is
        // used and the height is (int)(1080 / 1.777…) = 607. A ratio of 1 gives 1080.
        float ratio = params != null && params.getAspectRatio() > 0 ? params.getAspectRatio() : 16f / 9f;
        ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
        layoutParams.height = (int) (getResources().getDisplayMetrics().widthPixels / ratio);
        videoView.setLayoutParams(layoutParams);
    }

    /**
     * An item with no attachment info, or with an empty objectId2, still gets its texts and
     * setVideoInfo but is never passed to playVideo.
     */
    public final void playCurrent() {
        VideoItem item = getCurrentVideo();
        if (item == null) {
            return;
        }
        titleView.setText(item.getTitle());
        creatorView.setText(item.getCreatorName());
        introduceView.setText(item.getIntroduce());
        introduceView.setVisibility(TextUtils.isEmpty(item.getIntroduce()) ? View.GONE : View.VISIBLE);
        videoView.setVideoInfo(item);
        if (item.getAttVideoInfo() != null && !TextUtils.isEmpty(item.getAttVideoInfo().getObjectId2())) {
            // The uuid is captured so that data arriving after the index has moved on to another
            // video is dropped, instead of replacing what now plays.
            final String uuid = item.getUuid();
            VideoCacheManager.getInstance().loadVideo(item.getAttVideoInfo().getObjectId2(), "").observe(this, videoData -> {
                VideoItem current = getCurrentVideo();
                if (videoData != null && current != null && TextUtils.equals(uuid, current.getUuid())) {
                    videoView.playVideo(videoData);
                }
            });
        }
    }

    /** The next video of the list; past the last one the player stays on the last. */
    @Override
    public void onPlayerClose() {
        // For example, with size 3 at index 2, 3 < 3 fails and nothing changes.
        if (currentIndex + 1 < videoList.size()) {
            currentIndex++;
            playCurrent();
        }
    }

    /** The details of the video playing: its introduction is shown, or hidden again. */
    @Override
    public void onVideoSelected(VideoItem videoItem) {
        if (videoItem != null && !TextUtils.isEmpty(videoItem.getIntroduce())) {
            // Toggles the view between visible and gone, but only for an item that has an
            // introduction.
            introduceView.setVisibility(introduceView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    /** Shares the video's page address. */
    @Override
    public void onVideoPrepared(VideoItem videoItem) {
        // Without a web address nothing is sent and no chooser opens.
        if (videoItem == null || TextUtils.isEmpty(videoItem.getWebUrl())) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, videoItem.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, videoItem.getWebUrl());
        startActivity(Intent.createChooser(intent, videoItem.getTitle()));
    }

    /** The screen stays on while a video plays. */
    @Override
    public void onPlayStarted() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onPlayPaused() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onPlayerRelease() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /** Another video of the list is asked for: it plays in place of the current one. */
    @Override
    public void onVideoChanged(VideoItem videoItem) {
        // indexOf matches by VideoItem.equals. An item not in the list (-1), or the one already
        // current, is ignored, so choosing the current video does not restart it.
        int index = videoList.indexOf(videoItem);
        if (index >= 0 && index != currentIndex) {
            currentIndex = index;
            playCurrent();
        }
    }

    @Override
    public VideoItem getCurrentVideo() {
        return currentIndex >= 0 && currentIndex < videoList.size() ? videoList.get(currentIndex) : null;
    }

    /** A frame of the video goes to the gallery. */
    @Override
    public void onScreenshot(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        // Boolean.TRUE.equals counts a null result as a failure, so the failure toast is shown.
        viewModel.saveImageToGallery(bitmap).observe(this, saved ->
                CxToast.makeText(this, Boolean.TRUE.equals(saved) ? R.string.save_success : R.string.save_gallery_failed).show());
    }

    @Override
    public void onBackPressed() {
        // Back first leaves fullscreen when exitFullscreenIfPlaying reports that it did. Only
        // otherwise does the activity handle back normally.
        if (!videoView.exitFullscreenIfPlaying()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        videoView.pauseCurrent();
    }

    @Override
    public void onResume() {
        super.onResume();
        videoView.stopCurrent();
    }

    @Override
    public void onDestroy() {
        // The players are destroyed before the activity's own teardown runs.
        videoView.destroyPlayers();
        super.onDestroy();
    }
}
