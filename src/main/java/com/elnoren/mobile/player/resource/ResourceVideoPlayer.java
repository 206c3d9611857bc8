/*
 * Extends the shared video player with a collection button that opens a side menu and a play-next
 * button, both routed through ControlClickListener. Moving to the next item is handed to a
 * PlaylistListener set by the owner. onStopVideo asks that listener for the next item first, and
 * release consults it before freeing the player.
 */
package com.elnoren.mobile.player.resource;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.videoplayer.R;
import com.elnoren.videoplayer.player.ExtendVideoPlayer;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

public class ResourceVideoPlayer extends ExtendVideoPlayer {
    public TextView collectionButton;
    public ImageView playNextButton;
    public View rightMenu;
    public PlaylistListener playerListener;

    /**
     * One listener class serves both buttons and tells them apart by view identity.
     */
    @NBSInstrumented
    public class ControlClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            if (v == collectionButton) {
                attachRightMenu();
            } else if (v == playNextButton) {
                playNextVideo();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    public ResourceVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public ResourceVideoPlayer(Context context) {
        super(context);
    }

    public ResourceVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getBottomLandViewId() {
        return R.layout.view_video_land_list_bottom;
    }

    @Override
    public void initViews(Context context) {
        super.initViews(context);
        // Shows the fullscreen button and hides the time view when the base layout provides them;
        // the two buttons below are used without a null check, so the layout must contain both
        // ids.
        if (fullscreenButton != null) {
            fullscreenButton.setVisibility(VISIBLE);
        }
        if (videoTimeView != null) {
            videoTimeView.setVisibility(GONE);
        }
        collectionButton = (TextView) findViewById(R.id.collection);
        playNextButton = findViewById(R.id.play_next);

        collectionButton.setOnClickListener(new ControlClickListener());
        playNextButton.setOnClickListener(new ControlClickListener());
    }

    public final boolean playNextVideo() {
        if (playerListener == null) {
            // With no listener there is nothing to play next, so callers treat the request as not
            // handled.
            return false;
        }

        return playerListener.playNext();
    }

    public void setCollectionButtonVisibility(boolean visibility) {
        if (collectionButton != null) {
            collectionButton.setVisibility(visibility ? VISIBLE : GONE);
        }
    }

    public void setRightMenu(View rightMenu) {
        this.rightMenu = rightMenu;
    }

    public final void attachRightMenu() {
        // Needs both the menu and the overlay; the overlay's contents are replaced by the menu and
        // the controls are hidden.
        if (rightMenu != null && rightOverlayLayout != null) {
            hideControls();
            rightOverlayLayout.removeAllViews();
            rightOverlayLayout.addView(rightMenu);
            rightOverlayLayout.setVisibility(VISIBLE);
        }
    }

    public void setPlayerLisener(PlaylistListener playerLisener) {
        this.playerListener = playerLisener;
    }

    public interface PlaylistListener {
        boolean isLastVideo();

        boolean playNext();
    }

    @Override
    public void release() {
        cancelDismissControlViewTimer();
        // The dismiss timer is always cancelled, but the base release is skipped while the
        // listener reports items after the current one; with no listener the base release always
        // runs.
        if (playerListener != null && !playerListener.isLastVideo()) {
            return;
        }
        super.release();
    }

    @Override
    public void onStopVideo() {
        // A successful move to the next item replaces the normal stop handling.
        if (playNextVideo()) {
            return;
        }
        super.onStopVideo();
    }
}
