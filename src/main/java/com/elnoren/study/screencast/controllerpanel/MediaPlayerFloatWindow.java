/*
 * The panel turns taps into calls on three listeners and the controller, and gets what it shows
 * through its setters. setup() must come before anything that needs the window: it stores the
 * controller, adds the view as an overlay and matches the repeat icon to the controller's mode;
 * release() takes the view out again. The constructor wires the buttons once, and each handler
 * reads its listener at tap time. Playlist items come in through setPlaylist into the inner
 * adapter, whose taps report an index back through the playback listener.
 */
package com.elnoren.study.screencast.controllerpanel;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.libraryscreencast.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Floating player panel of the cast media (added to the WindowManager as an overlay, like
 * MediaPlayerFloatSwitch): title of the list and of the playing item, progress, play/pause,
 * previous/next, play mode, the playlist, minimise and close. Its buttons only report to the
 * callbacks; MediaPanelController decides and drives the state shown here.
 */
public class MediaPlayerFloatWindow extends FrameLayout {

    public interface PlayingStateListener {
        void onPlayingChanged(boolean play);
    }

    /**
     * Set only by setup(), so it is null before that.
     */
    public WindowManager windowManager;
    public View rootView;
    public TextView titleView;
    public TextView itemTitleView;
    public TextView progressView;
    public TextView durationView;
    public SeekBar progressBar;
    public ImageButton playButton;
    public ImageView repeatView;
    public ImageView playerIcon;
    public View optionPanel;
    public RecyclerView playlistView;
    /**
     * Created with the field, so setPlaylist works even before setup.
     */
    public PlaylistAdapter playlistAdapter = new PlaylistAdapter();
    /**
     * Null until setup; until then a tap on the repeat button does nothing.
     */
    public MediaPanelController controller;
    public PlaybackControlListener playCallbacks;
    public PanelStateListener operationCallbacks;
    public PlayingStateListener playingStateListener;
    public ObjectAnimator playingAnimator;
    /**
     * True from the addView in setup until release, so release removes the view at most once.
     */
    public boolean added;

    public MediaPlayerFloatWindow(@NonNull Context context) {
        super(context);
        // With attach set to true, inflate returns the given root, so rootView is this panel
        // itself and show and hide switch the whole overlay while it stays added.
        rootView = LayoutInflater.from(context).inflate(R.layout.study_screencast_panel_controller_window, this, true);
        titleView = rootView.findViewById(R.id.tv_title);
        itemTitleView = rootView.findViewById(R.id.tv_item_title);
        progressView = rootView.findViewById(R.id.tv_progress);
        durationView = rootView.findViewById(R.id.tv_duration);
        progressBar = rootView.findViewById(R.id.sb_progress);
        playButton = rootView.findViewById(R.id.ib_play);
        repeatView = rootView.findViewById(R.id.iv_repeat);
        playerIcon = rootView.findViewById(R.id.player);
        optionPanel = rootView.findViewById(R.id.option_panel);
        playlistView = rootView.findViewById(R.id.rv_playlist);
        playlistView.setLayoutManager(new LinearLayoutManager(context));
        playlistView.setAdapter(playlistAdapter);
        // The playlist starts hidden; the playlist button shows and hides it locally and tells no
        // listener.
        playlistView.setVisibility(GONE);

        // Listeners set after construction still take effect because they are read at tap time;
        // with none set, the tap is ignored.
        playButton.setOnClickListener(v -> {
            if (playCallbacks != null) playCallbacks.onPlay();
        });
        // previous and next go through the controller's skip rules (onPause / onStop)
        rootView.findViewById(R.id.ib_previous).setOnClickListener(v -> {
            if (playCallbacks != null) playCallbacks.onPause();
        });
        rootView.findViewById(R.id.ib_next).setOnClickListener(v -> {
            if (playCallbacks != null) playCallbacks.onStop();
        });
        rootView.findViewById(R.id.ib_playlist).setOnClickListener(v ->
                playlistView.setVisibility(playlistView.getVisibility() == VISIBLE ? GONE : VISIBLE));
        rootView.findViewById(R.id.ib_zoom).setOnClickListener(v -> {
            if (operationCallbacks != null) operationCallbacks.onDismiss();
        });
        rootView.findViewById(R.id.ib_close).setOnClickListener(v -> {
            if (operationCallbacks != null) operationCallbacks.onVisibilityChanged(false);
        });
        repeatView.setOnClickListener(v -> {
            if (controller != null) controller.cyclePlayMode();
        });
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Also runs on calls to setProgress from code, so the elapsed text follows both
                // setProgressRange and a drag.
                progressView.setText(formatTime(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // the dragged position goes to the screen
                if (playCallbacks != null) playCallbacks.onVolumeChanged(seekBar.getProgress());
            }
        });
    }

    /**
     * Adds the panel to the window manager, centred at the bottom, and takes the controller whose
     * play mode the repeat button cycles.
     */
    public void setup(MediaPanelController controller) {
        this.controller = controller;
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // TYPE_PHONE below Android 8.0 and TYPE_APPLICATION_OVERLAY from 8.0 on, where apps can no
        // longer use the older type for overlays.
        int windowType = Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_PHONE
                : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        // Full width and as tall as its content; not focusable, so key input stays with the app
        // behind, and not touch modal, so touches outside the panel reach the windows below.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                windowType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.RGBA_8888);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        windowManager.addView(this, params);
        added = true;
        // From the start, the repeat icon shows the controller's current mode.
        setPlayMode(controller.playMode);
    }

    public void setPlayCallbacks(PlaybackControlListener playCallbacks) {
        this.playCallbacks = playCallbacks;
    }

    public void setOperationCallbacks(PanelStateListener operationCallbacks) {
        this.operationCallbacks = operationCallbacks;
    }

    public void setPlayingStateListener(PlayingStateListener playingStateListener) {
        this.playingStateListener = playingStateListener;
    }

    /**
     * This only changes visibility: the view stays in the window manager, and isShowing reads the
     * same flag.
     */
    public void show() {
        rootView.setVisibility(VISIBLE);
    }

    public void hide() {
        rootView.setVisibility(GONE);
    }

    public boolean isShowing() {
        return rootView.getVisibility() == VISIBLE;
    }

    public void setPlaylist(String title, List<MediaData> list) {
        // A null title shows as empty text.
        titleView.setText(title == null ? "" : title);
        playlistAdapter.setItems(list);
    }

    public void setItemTitle(String title) {
        itemTitleView.setText(title == null ? "" : title);
    }

    /**
     * Shows the play position and the length (both in ms of the item).
     */
    public void setProgressRange(int position, int duration) {
        // Negative values become 0 for the bar, and formatTime clamps the texts as well; position
        // 65000 and duration 125000 show "01:05" of "02:05".
        progressBar.setMax(Math.max(duration, 0));
        progressBar.setProgress(Math.max(position, 0));
        progressView.setText(formatTime(position));
        durationView.setText(formatTime(duration));
    }

    public void setPlayMode(int playMode) {
        // Any mode other than single or shuffle shows the list-repeat icon.
        if (playMode == MediaPanelController.MODE_SINGLE) {
            repeatView.setImageResource(R.drawable.study_screencast_panel_repeat_one_white_24dp);
        } else if (playMode == MediaPanelController.MODE_SHUFFLE) {
            repeatView.setImageResource(R.drawable.study_screencast_panel_repeat_shuffle_white_24dp);
        } else {
            repeatView.setImageResource(R.drawable.study_screencast_panel_repeat_list_white_24dp);
        }
    }

    public void setPlayingUi() {
        // While playing, the button shows pause and the listener hears true; setPausedUi does the
        // reverse.
        playButton.setImageResource(R.drawable.study_screencast_panel_pause_white_24dp);
        if (playingStateListener != null) playingStateListener.onPlayingChanged(true);
    }

    public void setPausedUi() {
        playButton.setImageResource(R.drawable.study_screencast_panel_play_white_24dp);
        if (playingStateListener != null) playingStateListener.onPlayingChanged(false);
    }

    /**
     * Back to nothing played: play button, no title, progress at the start.
     */
    public void resetUi() {
        // The duration text and the bar's maximum are kept.
        playButton.setImageResource(R.drawable.study_screencast_panel_play_white_24dp);
        itemTitleView.setText("");
        progressBar.setProgress(0);
        progressView.setText(formatTime(0));
        if (playingStateListener != null) playingStateListener.onPlayingChanged(false);
    }

    public void showControls() {
        optionPanel.setVisibility(VISIBLE);
    }

    /**
     * Pulses the player icon while an item plays.
     */
    public void setAnimating(boolean animating) {
        if (animating) {
            // The animator is built once and reused: alpha goes from 1 to 0.3 over 600 ms and
            // back, without end, so one pulse lasts 1.2 s.
            if (playingAnimator == null) {
                playingAnimator = ObjectAnimator.ofFloat(playerIcon, "alpha", 1f, 0.3f);
                playingAnimator.setDuration(600);
                playingAnimator.setRepeatMode(ValueAnimator.REVERSE);
                playingAnimator.setRepeatCount(ValueAnimator.INFINITE);
            }
            // The isStarted check stops repeated calls from restarting a pulse midway.
            if (!playingAnimator.isStarted()) playingAnimator.start();
        } else if (playingAnimator != null) {
            // cancel leaves the alpha wherever it stopped, so the icon is set back to fully
            // opaque.
            playingAnimator.cancel();
            playerIcon.setAlpha(1f);
        }
    }

    /**
     * Valid after setup(): stops the animation and removes the panel from the window manager.
     */
    public void release() {
        setAnimating(false);
        // The added flag makes a second release, or one without setup, do nothing beyond stopping
        // the animation.
        if (added) {
            windowManager.removeView(this);
            added = false;
        }
    }

    public static String formatTime(long millis) {
        // Negative times count as 0 and milliseconds are cut off; 3725999 ms gives 3725 s, shown
        // as "62:05", since minutes are not carried into hours.
        long seconds = Math.max(millis, 0) / 1000;
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The items of the list; a tap plays the item (onSeek carries its index).
     */
    public class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * setItems keeps the list it is given rather than a copy, so changes to it show after the
         * next notify.
         */
        public List<MediaData> items = new ArrayList<>();

        public void setItems(List<MediaData> list) {
            // A null list becomes an empty one, so counting and binding never see null.
            items = list == null ? new ArrayList<>() : list;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.study_screencast_item_playlist, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // An item whose duration is not positive shows an empty length.
            MediaData data = items.get(position);
            ((TextView) holder.itemView.findViewById(R.id.tv_item_title)).setText(data.getTitle());
            ((TextView) holder.itemView.findViewById(R.id.tv_length)).setText(data.getDuration() > 0 ? formatTime(data.getDuration()) : "");
            holder.itemView.setOnClickListener(v -> {
                // The position is read at tap time, so the index follows the item's current place
                // in the adapter.
                if (playCallbacks != null) playCallbacks.onSeek(holder.getAdapterPosition());
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
