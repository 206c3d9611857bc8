/*
 * Previews one local video inside a lazily loaded fragment. The content view configures the player
 * not to rotate automatically, to hide the fullscreen button, to play on a thumbnail tap, not to
 * start when prepared, and not to loop. onViewCreated reads a file path from the "videoUrl"
 * argument, shows a frame from it as the thumbnail, and sets up the player with a file URL. The
 * player is paused when the fragment becomes invisible or is paused, and released when its view is
 * destroyed.
 */
package com.elnoren.mobile.group.ui;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.elnoren.fanya.aphone.ui.chapter.detail.ui.LazyFragment;
import com.elnoren.mobile.R;
import com.elnoren.videoplayer.player.StandardVideoPlayer;
import com.gartetor.util.StringUtils3;
import player.config.PlayerOptionsBuilder;

import java.io.File;

public class AlbumVideoDetailFragment extends LazyFragment {

    public StandardVideoPlayer player;

    @Override
    public View onCreateContenView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's own XML layout params are not applied.
        View rootView = inflater.inflate(R.layout.preview_video_item, null);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onLazyLoad() {

    }

    @Override
    public void onInvisible() {
        // Guarded because this callback may find no player yet.
        if (player != null) {
            player.onPauseVideo();
        }
    }

    public final void initView(View rootView) {
        player = rootView.findViewById(R.id.player);
        new PlayerOptionsBuilder()
                .withRotateViewAuto(false)
                .withShowFullButton(false)
                .withThumbPlay(true)
                .withStartAfterPrepared(false)
                .withLooping(false)
                .applyStandard(player);
    }

    /**
     * Wraps a centered ImageView in a RelativeLayout, gives it to the player as its thumbnail and
     * makes it visible; Glide fills the ImageView from the video file.
     */
    public final void showThumbnail(String videoPath) {
        ViewGroup thumbLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        ImageView thumbView = new ImageView(getContext());
        RequestManager manager = Glide.with(this);
        RequestBuilder<Bitmap> builder = manager.asBitmap().load(Uri.fromFile(new File(videoPath)));
        builder.into(thumbView);
        thumbLayout.addView(thumbView, layoutParams);
        player.setThumbImageView(thumbLayout);
        player.getThumbImageViewLayout().setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the player after super; player is non-null here only when initView ran.
        player.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        player.onPauseVideo();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        String videoPath = bundle.getString("videoUrl");
        if (StringUtils3.isEmpty(videoPath)) {
            return;
        }
        showThumbnail(videoPath);
        String videoUrl = "file://" + videoPath;
        player.setUp(videoUrl, false, "");
    }
}
