package com.elnoren.videoplayer.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.elnoren.videoplayer.R;
import com.elnoren.videoplayer.model.VideoItem;
import com.elnoren.videoplayer.view.CXVideoRightTab;

import app.videoplayer.VideoItemListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A player over a list of videos: it plays the item at the playing position, and the landscape bar
 * has the collection button (the list) and the next button, which plays the following item.
 */
public class ListVideoPlayer extends ExtendVideoPlayer {
    public List<VideoItem> videoList = new ArrayList<>();
    public int playingPosition;
    public boolean cacheWithList;
    public View collectionButton;
    public VideoItemListener rightTabListener;
    public CXVideoRightTab rightTab;
    public View playNextButton;

    public ListVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public ListVideoPlayer(Context context) {
        super(context);
    }

    public ListVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getBottomLandViewId() {
        return R.layout.view_video_land_list_bottom;
    }

    @Override
    public void initViews(Context context) {
        super.initViews(context);
        collectionButton = findViewById(R.id.collection);
        playNextButton = findViewById(R.id.play_next);
        if (playNextButton != null) {
            playNextButton.setOnClickListener(v -> playNext());
        }
        if (collectionButton != null) {
            collectionButton.setOnClickListener(v -> showRightTab());
        }
    }

    /** Sets the list and the source to its item at position (the first when out of range). */
    public boolean setVideoList(List<VideoItem> videoItems, boolean cacheWithPlay, int position) {
        videoList = videoItems == null ? new ArrayList<>() : videoItems;
        cacheWithList = cacheWithPlay;
        setPlayingPosition(position);
        if (videoList.isEmpty()) {
            return false;
        }
        VideoItem item = videoList.get(playingPosition);
        return setVideoItem(item, cacheWithPlay, item.getName());
    }

    public void setPlayingPosition(int position) {
        playingPosition = position >= 0 && position < videoList.size() ? position : 0;
    }

    public int getPlayingPosition() {
        return playingPosition;
    }

    /** Plays the following item of the list; false at its end. */
    public boolean playNext() {
        if (playingPosition + 1 >= videoList.size()) {
            return false;
        }
        playingPosition++;
        startPlay();
        return true;
    }

    public void setCollectionButtonVisibility(boolean visible) {
        setViewShowState(collectionButton, visible ? VISIBLE : GONE);
    }

    /** Sets the list only; startPlayVideo plays its item at the playing position. */
    public void setVideoList(List<VideoItem> videoItems, boolean cacheWithPlay) {
        videoList = videoItems == null ? new ArrayList<>() : videoItems;
        cacheWithList = cacheWithPlay;
        setPlayingPosition(playingPosition);
    }

    public void startPlayVideo() {
        if (videoList.isEmpty()) {
            return;
        }
        startPlay();
    }

    /** Plays the list's item at the playing position (the web player sets the list and position, then starts). */
    @Override
    public void startPlay() {
        if (!videoList.isEmpty()) {
            VideoItem item = videoList.get(playingPosition);
            setVideoItem(item, cacheWithList, item.getName());
        }
        super.startPlay();
    }

    /** At the end of a video the list on the right shows in landscape, and in portrait when this is on. */
    public boolean showEndListInPortrait;

    @Override
    public void onAutoCompletion() {
        super.onAutoCompletion();
        boolean landscape = getResources().getConfiguration().orientation
                == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        if (videoList.size() > 1 && (landscape || showEndListInPortrait)) {
            showRightTab();
        }
    }

    /** Told when a video is chosen from the list on the right. */
    public void setRightTabListener(VideoItemListener listener) {
        this.rightTabListener = listener;
    }

    /** The list of the videos on the right of the picture; choosing one plays it. */
    public void showRightTab() {
        if (getRightContainer() == null) {
            return;
        }
        if (rightTab == null) {
            rightTab = new CXVideoRightTab(getContext());
            rightTab.setChangedListener((videoItem, position) -> {
                getRightContainer().setVisibility(GONE);
                setPlayingPosition(position);
                startPlayVideo();
                if (rightTabListener != null) {
                    rightTabListener.onVideoSelected(videoItem, position);
                }
            });
            getRightContainer().addView(rightTab);
        }
        rightTab.setDataList(videoList);
        rightTab.setSelectedPosition(playingPosition);
        getRightContainer().setVisibility(VISIBLE);
    }
}
