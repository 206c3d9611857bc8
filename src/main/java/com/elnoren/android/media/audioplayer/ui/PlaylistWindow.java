/*
 * Shows a full-screen overlay that lists Audio items, highlights the item that is playing and
 * passes taps on buttons and rows to listeners. The adapter reads shared state at bind time: the
 * copied `audios` list, `playingAudio`, the `playing` flag and the `reverse` flag. Each setter
 * changes that state and then calls notifyDataSetChanged. `setPlaylist`, `setPlaying` and
 * `setReverse` also scroll to the playing row afterward. When `reverse` is set, adapter position p
 * shows list index size - p - 1, both when binding and when scrolling. The window is attached with
 * `addToWindow`, and the Back key or a released touch hides it with GONE rather than removing it.
 */
package com.elnoren.android.media.audioplayer.ui;

import com.elnoren.library.util.TimeFormatter;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.media.audioplayer.Audio;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PlaylistWindow extends FloatWindow {
    /**
     * Keeps its own copy of the list given to setPlaylist, in the given order. The list itself is
     * never reordered; reversed display is done only by mapping indices.
     */
    public final List<Audio> audios = new ArrayList<>();
    /**
     * Matched against list items by getId through Objects.equals, so two null ids count as a
     * match.
     */
    public Audio playingAudio;
    /**
     * When true, adapter position 0 shows the last item of `audios`.
     */
    public boolean reverse;
    /**
     * True only after setPlaying with a non-null audio. setCurrentAudio clears it, which leaves
     * the row highlighted but not animated.
     */
    public boolean playing;
    public TextView titleView;
    public ImageButton reverseButton;
    public ImageButton loopModeButton;
    public RecyclerView playlistView;
    public Button closeButton;
    public PlaylistAdapter adapter;
    public OnAudioCheckedListener audioCheckedListener;

    /**
     * All three buttons share this listener, which tells them apart by view id. Each callback is
     * skipped while no windowClickListener is set. Calls to the instrumentation hooks bracket the
     * dispatch.
     */
    public final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            int id = v.getId();
            if (id == R.id.btnReverseList) {
                if (windowClickListener != null) {
                    windowClickListener.onReverseList();
                }
            } else if (id == R.id.btnLoopMode) {
                if (windowClickListener != null) {
                    windowClickListener.onLoopMode();
                }
            } else if (id == R.id.btnClose) {
                if (windowClickListener != null) {
                    windowClickListener.onClose();
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    public PlaylistWindowListener windowClickListener;

    public PlaylistWindow(@NonNull Context context) {
        this(context, null);
    }

    public PlaylistWindow(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlaylistWindow(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Every constructor ends here. initView must run before any setter is called, because the
     * setters dereference the adapter, the buttons and the title view that it assigns.
     */
    public PlaylistWindow(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initView();

    }

    /**
     * TYPE_APPLICATION_OVERLAY is required from Android O onward, and TYPE_PHONE is used below it.
     * FLAG_NOT_TOUCH_MODAL lets touches outside this window reach the windows beneath, and the
     * window stays focusable so that it receives the Back key.
     */
    @Override
    public void addToWindow() {
        int type;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.type = type;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(this, layoutParams);
    }

    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        // Back is consumed only on ACTION_UP and only while visible. ACTION_DOWN and every key
        // that arrives while the window is hidden go on to the superclass.
        if (getVisibility() == VISIBLE) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    setVisibility(GONE);
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public void initView() {
        // Inflates the layout into this view, so the findViewById lookups below succeed only after
        // this call.
        inflate(getContext(), R.layout.cx_audio_player_window_playlist, this);
        titleView = findViewById(R.id.tvTitle);
        reverseButton = findViewById(R.id.btnReverseList);
        reverseButton.setOnClickListener(buttonClickListener);
        loopModeButton = findViewById(R.id.btnLoopMode);
        loopModeButton.setOnClickListener(buttonClickListener);
        playlistView = findViewById(R.id.rvPlaylist);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        playlistView.setLayoutManager(layoutManager);
        // A single adapter is created here; every later state change only notifies it.
        adapter = new PlaylistAdapter();
        playlistView.setAdapter(adapter);

        closeButton = findViewById(R.id.btnClose);
        closeButton.setOnClickListener(buttonClickListener);
    }

    public boolean isReversed() {
        return reverse;
    }

    /**
     * Highlights the row without animating it and, unlike setPlaying, does not scroll to it.
     */
    public void setCurrentAudio(@Nullable Audio playingAudio) {
        this.playingAudio = playingAudio;
        playing = false;
        adapter.notifyDataSetChanged();
    }

    /**
     * Does a linear search for the first item whose id matches playingAudio. For example, with 5
     * items, a match at index 1 and `reverse` on, it scrolls to adapter position 5 - 1 - 1 = 3.
     * When there is no match or playingAudio is null, position stays -1 and nothing scrolls.
     */
    public final void scrollToPlayingAudio() {
        int position = -1;
        if (playingAudio != null) {
            for (int index = 0; index < audios.size(); index++) {
                Audio audio = audios.get(index);
                if (Objects.equals(playingAudio.getId(), audio.getId())) {
                    position = index;
                    break;
                }
            }
        }
        if (position >= 0) {
            int adapterPosition;
            if (reverse) {
                adapterPosition = audios.size() - position - 1;
            } else {
                adapterPosition = position;
            }
            playlistView.smoothScrollToPosition(adapterPosition);
        }
    }

    /**
     * Replaces the contents of the list with the given items. A playIndex outside 0..size-1, such
     * as -1, leaves no row highlighted. The `playing` flag keeps its previous value.
     */
    public void setPlaylist(@NonNull List<Audio> audios, int playIndex) {
        this.audios.clear();
        this.audios.addAll(audios);
        this.playingAudio = null;
        if (playIndex >= 0 && playIndex < audios.size()) {
            this.playingAudio = audios.get(playIndex);
        }
        adapter.notifyDataSetChanged();

        scrollToPlayingAudio();
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // A release on a part of the window that no child consumed, such as the empty area around
        // the list, hides the window.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            setVisibility(GONE);
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 0 shows the order icon, 1 the single icon and 2 the random icon. Any other value leaves the
     * current icon in place.
     */
    public void setLoopMode(int loopMode) {
        if (loopMode == 0) {
            loopModeButton.setImageResource(R.mipmap.cx_audio_player_ic_loop_mode_order_19dp);
        } else if (loopMode == 2) {
            loopModeButton.setImageResource(R.mipmap.cx_audio_player_ic_loop_mode_random_24dp);
        } else if (loopMode == 1) {
            loopModeButton.setImageResource(R.mipmap.cx_audio_player_ic_loop_mode_single_24dp);
        }
    }

    public void setOnAudioCheckedListener(@NonNull OnAudioCheckedListener audioCheckedListener) {
        this.audioCheckedListener = audioCheckedListener;
    }

    /**
     * Passing null clears both the highlight and the animation.
     */
    public void setPlaying(@Nullable Audio audio) {
        this.playingAudio = audio;
        this.playing = audio != null;
        adapter.notifyDataSetChanged();

        scrollToPlayingAudio();
    }

    /**
     * The asc icon is shown while reversed and the desc icon otherwise. Every row is rebound and
     * the view scrolls again, because all adapter positions map to different items now.
     */
    public void setReverse(boolean reverse) {
        this.reverse = reverse;
        if (reverse) {
            reverseButton.setImageResource(R.mipmap.cx_audio_player_ic_reverse_list_asc_19dp);
        } else {
            reverseButton.setImageResource(R.mipmap.cx_audio_player_ic_reverse_list_desc_19dp);
        }
        adapter.notifyDataSetChanged();

        scrollToPlayingAudio();
    }

    /**
     * Null falls back to the default playlist string resource.
     */
    public void setTitle(@Nullable String title) {
        if (title != null) {
            titleView.setText(title);
        } else {
            titleView.setText(R.string.cx_audio_player_playlist);
        }

    }

    public void setWindowClickListener(@NonNull PlaylistWindowListener windowClickListener) {
        this.windowClickListener = windowClickListener;
    }

    @NBSInstrumented
    public class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cx_audio_player_item_playlist, parent, false);
            return new PlaylistViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            PlaylistViewHolder holder1 = (PlaylistViewHolder) holder;
            // Example: with 4 items in reverse order, position 0 binds index 3 and position 3
            // binds index 0.
            int aPosition;
            if (reverse) {
                aPosition = audios.size() - position - 1;
            } else {
                aPosition = position;
            }
            Audio audio = audios.get(aPosition);
            holder1.titleView.setText(audio.getTitle());

            // Resets to a static frame first, because a recycled holder may still hold the running
            // animation from an earlier bind.
            holder1.beatingView.setImageResource(R.mipmap.cx_audio_player_ic_beating_2);

            if (playingAudio != null && Objects.equals(playingAudio.getId(), audio.getId())) {
                holder1.titleView.setTextColor(0xFF5ABCFE);
                if (playing) {
                    // The cast below requires this drawable resource to be an AnimationDrawable.
                    // It is started only while `playing` is true.
                    holder1.beatingView.setImageResource(R.drawable.cx_audio_player_ic_beating);
                    AnimationDrawable animationDrawable = (AnimationDrawable) holder1.beatingView.getDrawable();
                    animationDrawable.start();
                }
                holder1.beatingView.setVisibility(VISIBLE);
            } else {
                // Non-playing rows get white text and an INVISIBLE indicator, which keeps its
                // layout space so the titles stay aligned.
                holder1.titleView.setTextColor(0xFFFFFFFF);
                holder1.beatingView.setVisibility(INVISIBLE);
            }

            // A positive getDuration is formatted. Otherwise the row uses the getDurationF text.
            // If both are missing, the text is set to null, which clears any text left over from a
            // recycled row.
            String duration = null;
            if (audio.getDuration() > 0) {
                duration = TimeFormatter.formatDuration(audio.getDuration(), null);
            } else {
                String duration1 = audio.getDurationF();
                if (duration1 != null) {
                    duration = duration1;
                }
            }

            holder1.durationView.setText(duration);

            // Captures the audio bound to this row. The listener field is read at click time, so a
            // listener set after binding still receives the tap.
            holder1.itemView.setOnClickListener(v -> {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (audioCheckedListener != null) {
                    audioCheckedListener.onAudioChecked(audio);
                }
                NBSActionInstrumentation.onClickEventExit();
            });

        }

        @Override
        public int getItemCount() {
            return audios.size();
        }

        /**
         * Caches the title, indicator and duration views of one row, so binding does not look them
         * up again.
         */
        public class PlaylistViewHolder extends RecyclerView.ViewHolder {

            public TextView titleView;
            public ImageView beatingView;
            public TextView durationView;

            public PlaylistViewHolder(@NonNull View itemView) {
                super(itemView);

                titleView = itemView.findViewById(R.id.tvTitle);
                beatingView = itemView.findViewById(R.id.ivBeating);
                durationView = itemView.findViewById(R.id.tvDuration);
            }
        }

    }

    public interface PlaylistWindowListener {

        void onReverseList();

        void onLoopMode();


        void onClose();
    }

    /**
     * Receives the Audio of a tapped row, whatever the current order is.
     */
    public interface OnAudioCheckedListener {
        void onAudioChecked(@NonNull Audio audio);
    }
}
