/*
 * Full-width player panel shown as a floating overlay: it inflates the player layout, forwards
 * taps to two listener interfaces and displays the title, progress, duration and timer values that
 * the caller pushes in. Window actions (title, pack up, close, timer, playlist) go to
 * WindowActionListener, and playback actions (previous, play/pause, next, seek) go to
 * PlayControlListener; while a listener is unset, its taps are ignored. While the user drags the
 * seek bar, progressTracking blocks setProgress so playback updates don't fight the finger, and a
 * single seek is sent on release.
 */
package com.elnoren.android.media.audioplayer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class AudioPlayerWindow extends FloatWindow {
    public ImageButton packUpButton;
    public TextView titleView;
    public ImageButton closeButton;

    /**
     * True from touch start to touch stop on the seek bar; setProgress skips updates while it is
     * set.
     */
    public boolean progressTracking;
    public TextView playingTimeView;
    public TextView endTimeView;
    public SeekBar progressBar;

    public ImageButton timerButton;
    public TextView timerView;
    public ImageButton skipToPreviousButton;
    public ImageButton playButton;
    public ImageButton skipToNextButton;
    public ImageButton playlistButton;

    public WindowActionListener windowClickListener;
    public PlayControlListener playClickListener;

    /**
     * One listener serves every control and dispatches by view id. The instrumentation enter and
     * exit calls bracket every click, including ids that match no branch.
     */
    public final OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            int id = v.getId();
            if (id == R.id.tvTitle) {
                if (windowClickListener != null) {
                    windowClickListener.onTitleClick();
                }
            } else if (id == R.id.btnPackUp) {
                if (windowClickListener != null) {
                    windowClickListener.onPackUp();
                }
            } else if (id == R.id.btnClose) {
                if (windowClickListener != null) {
                    windowClickListener.onClose();
                }
            } else if (id == R.id.btnTimer) {
                if (windowClickListener != null) {
                    windowClickListener.onTimerClick();
                }
            } else if (id == R.id.btnSkipToPrevious) {
                if (playClickListener != null) {
                    playClickListener.onSkipToPrevious();
                }
            } else if (id == R.id.btnPlay) {
                if (playClickListener != null) {
                    playClickListener.onPlayPause();
                }
            } else if (id == R.id.btnSkipToNext) {
                if (playClickListener != null) {
                    playClickListener.onSkipToNext();
                }
            } else if (id == R.id.btnPlaylist) {
                if (windowClickListener != null) {
                    windowClickListener.onPlaylistClick();
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    public AudioPlayerWindow(@NonNull Context context) {
        this(context, null);
    }

    public AudioPlayerWindow(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioPlayerWindow(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * The three shorter constructors all end here, so the views are inflated and wired once, right
     * after the FrameLayout is set up.
     */
    public AudioPlayerWindow(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * Formats the position together with the bar's current max into two time strings, then sets
     * the visible text and the prefixed spoken descriptions for screen readers.
     */
    private void setProgressText(long progress) {
        final String[] time = TimeFormatter2.formatDurationRange(progress, progressBar.getMax());

        this.playingTimeView.setText(time[0]);
        this.playingTimeView.setContentDescription("播放时长" + time[0]);

        this.endTimeView.setText(time[1]);
        this.endTimeView.setContentDescription("音频时长" + time[1]);
    }

    public final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags refresh the time labels here; setProgress updates the labels itself
            // for programmatic changes.
            if (fromUser) {
                setProgressText(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            progressTracking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Clears tracking before sending the seek, so the next playback update can move the
            // bar again.
            progressTracking = false;
            if (playClickListener != null) {
                playClickListener.onSeek(seekBar.getProgress());
            }
        }
    };

    public long getProgress() {
        return this.progressBar.getProgress();
    }

    /**
     * Inflates the player layout into this view and binds each control. Progress and max both
     * start at 0, and the timer label stays hidden until setTimer gets a positive value.
     */
    public void initViews() {
        inflate(getContext(), R.layout.cx_audio_player_window_player, this);

        this.titleView = findViewById(R.id.tvTitle);
        titleView.setOnClickListener(this.clickListener);

        packUpButton = findViewById(R.id.btnPackUp);
        packUpButton.setOnClickListener(this.clickListener);

        closeButton = findViewById(R.id.btnClose);
        closeButton.setOnClickListener(this.clickListener);

        playingTimeView = findViewById(R.id.tvPlayingTime);
        endTimeView = findViewById(R.id.tvEndTime);
        this.progressBar = findViewById(R.id.sbProgress);
        progressBar.setProgress(0);
        progressBar.setMax(0);
        this.progressBar.setOnSeekBarChangeListener(this.seekBarListener);

        timerButton = findViewById(R.id.btnTimer);
        timerButton.setOnClickListener(this.clickListener);

        timerView = findViewById(R.id.tvTimer);
        timerView.setVisibility(INVISIBLE);

        skipToPreviousButton = findViewById(R.id.btnSkipToPrevious);
        skipToPreviousButton.setOnClickListener(this.clickListener);

        playButton = findViewById(R.id.btnPlay);
        playButton.setOnClickListener(this.clickListener);

        skipToNextButton = findViewById(R.id.btnSkipToNext);
        skipToNextButton.setOnClickListener(this.clickListener);

        playlistButton = findViewById(R.id.btnPlaylist);
        playlistButton.setOnClickListener(this.clickListener);
    }

    /**
     * Sends a hover-enter event from the pack-up button so accessibility services move focus into
     * the panel.
     */
    public void sendAccessibilityFocusEvent() {
        this.packUpButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
    }

    /**
     * Shows the pause icon while playing and the play icon otherwise, with a matching spoken
     * description.
     */
    public void setPlayButton(boolean isPlaying) {
        this.playButton.setContentDescription(isPlaying ? "暂停" : "播放");
        this.playButton.setImageResource(isPlaying ? R.mipmap.cx_audio_player_ic_pause_white_24dp : R.mipmap.cx_audio_player_ic_play_white_24dp);
    }

    public void setPlayClickListener(@NonNull PlayControlListener playClickListener) {
        this.playClickListener = playClickListener;
    }

    public interface PlayControlListener {
        void onPlayPause();

        void onSkipToPrevious();

        void onSkipToNext();

        void onSeek(int position);
    }

    /**
     * Skipped while the user is dragging. The value is narrowed to int, so positions must fit in
     * int range, and SeekBar clamps it to the max; with the initial max of 0, setProgress(5000)
     * leaves the bar at 0.
     */
    public void setProgress(long progress) {
        if (!progressTracking) {
            this.progressBar.setProgress((int) progress);
            setProgressText(progress);
        }
    }

    /**
     * Call this before setProgress: both the clamping and the end-time text use the current max.
     */
    public void setProgressMax(long max) {
        this.progressBar.setMax((int) max);
    }

    public void setSkipToNextEnable(boolean enable) {
        this.skipToNextButton.setEnabled(enable);
    }

    public void setSkipToPreviousEnable(boolean enable) {
        this.skipToPreviousButton.setEnabled(enable);
    }

    /**
     * Hides the label when timeLeft is 0 or negative, but the text and description are still
     * updated while it is hidden.
     */
    public void setTimer(long timeLeft) {
        final String time = TimeFormatter2.formatDuration(timeLeft);
        timerView.setText(time);
        timerView.setContentDescription("定时器剩余时长" + time);
        timerView.setVisibility(timeLeft > 0 ? VISIBLE : INVISIBLE);
    }


    /**
     * A null title clears the text and leaves only the label prefix in the spoken description.
     */
    public void setTitle(@Nullable String title) {
        this.titleView.setText(title);
        titleView.setContentDescription("音频标题" + (title == null ? "" : title));
    }

    public void setWindowClickListener(@NonNull WindowActionListener windowClickListener) {
        this.windowClickListener = windowClickListener;
    }

    public interface WindowActionListener {
        void onPackUp();

        void onTitleClick();

        void onClose();

        void onTimerClick();

        void onPlaylistClick();
    }


}
