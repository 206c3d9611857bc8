/*
 * Shows a full-screen overlay that lists fixed sleep-timer lengths with radio buttons and
 * separates a pending choice from a confirmed one. Tapping a row changes only `selectedLength` and
 * rebinds the list. `confirmSelection` copies that value into `timeLength`, and `revertSelection`
 * copies it back the other way. The Cancel and OK buttons only notify the listener, so the value
 * changes only when one of those two methods is called. The Back key or a released touch hides the
 * window with GONE.
 */
package com.elnoren.android.media.audioplayer.ui;

import android.content.Context;
import android.graphics.PixelFormat;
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
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

public class TimerPickerWindow extends FloatWindow {
    public static final long ONE_MINUTE_MILLIS = 60_000;
    /**
     * Each row holds a length in milliseconds followed by a string resource id. For example, the
     * 10-minute row holds 10 × 60000 = 600000. The resource id is stored as a long and cast back
     * to int when the row is bound. A length of 0 is the turn-off option.
     */
    public static final long[][] TIMER_OPTIONS = {
            {0, R.string.cx_audio_player_timer_length_turn_off},
            {10 * ONE_MINUTE_MILLIS, R.string.cx_audio_player_timer_length_10min},
            {20 * ONE_MINUTE_MILLIS, R.string.cx_audio_player_timer_length_20min},
            {30 * ONE_MINUTE_MILLIS, R.string.cx_audio_player_timer_length_30min},
            {60 * ONE_MINUTE_MILLIS, R.string.cx_audio_player_timer_length_60min}
    };

    /**
     * Both values start at the turn-off option, so no pick is pending at first.
     */
    public long selectedLength = TIMER_OPTIONS[0][0];
    /**
     * Holds the confirmed length, the only value that getTimeLength reports.
     */
    public long timeLength = selectedLength;

    public RecyclerView timerListView;
    public TimerAdapter adapter;
    public Button cancelButton;
    public Button okButton;

    /**
     * Dispatches by view id to onCancel or onConfirm. It does nothing while no listener is set.
     */
    public final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            int id = v.getId();
            if (id == R.id.btnCancel) {
                if (listener != null) {
                    listener.onCancel();
                }
            } else if (id == R.id.btnOk) {
                if (listener != null) {
                    listener.onConfirm();
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    public TimerPickerListener listener;

    public TimerPickerWindow(@NonNull Context context) {
        this(context, null);
    }

    public TimerPickerWindow(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimerPickerWindow(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public TimerPickerWindow(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initView();

    }

    /**
     * Uses TYPE_APPLICATION_OVERLAY on Android O and later and TYPE_PHONE below that. Without
     * FLAG_NOT_FOCUSABLE the window can take focus, so the Back key reaches dispatchKeyEvent.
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
    public boolean dispatchKeyEvent(KeyEvent event) {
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

    /**
     * Returns the confirmed value, never a pick that is still pending.
     */
    public long getTimeLength() {
        return timeLength;
    }

    /**
     * Discards the pending pick. Rebinding moves the checked radio button back to the confirmed
     * row.
     */
    public void revertSelection() {
        selectedLength = timeLength;
        adapter.notifyDataSetChanged();
    }

    public void initView() {
        // Inflates the layout into this view before any lookup. Constructors call this method, so
        // the adapter exists before any public method can use it.
        inflate(getContext(), R.layout.cx_audio_player_window_timer_picker, this);
        timerListView = findViewById(R.id.rvTime);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        timerListView.setLayoutManager(layoutManager);
        adapter = new TimerAdapter();
        timerListView.setAdapter(adapter);
        cancelButton = findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(buttonClickListener);
        okButton = findViewById(R.id.btnOk);
        okButton.setOnClickListener(buttonClickListener);
    }

    /**
     * Commits the pending pick. The rebind leaves the checks where they are, since the checks
     * follow `selectedLength`.
     */
    public void confirmSelection() {
        timeLength = selectedLength;
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            setVisibility(GONE);
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Stores the listener that the Cancel and OK buttons notify. Passing null turns those
     * notifications off.
     */
    public void setWindowClickListener(TimerPickerListener listener) {
        this.listener = listener;
    }

    @NBSInstrumented
    public class TimerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cx_audio_player_item_timer_picker, parent, false);
            return new TimerViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            TimerViewHolder holder1 = (TimerViewHolder) holder;
            holder1.titleView.setText((int) TIMER_OPTIONS[position][1]);

            long length = TIMER_OPTIONS[position][0];
            // A row is checked when its length equals `selectedLength`. The lengths in the table
            // are all different, so at most one row is checked.
            holder1.radioButton.setChecked(selectedLength == length);

            // A tap records the pending length and rebinds every row, which moves the check.
            // `timeLength` stays unchanged until confirmSelection is called.
            holder1.itemView.setOnClickListener(v -> {
                NBSActionInstrumentation.onClickEventEnter(v);
                selectedLength = length;
                adapter.notifyDataSetChanged();
                NBSActionInstrumentation.onClickEventExit();
            });
        }

        @Override
        public int getItemCount() {
            // The row count is fixed by the table, which holds 5 options.
            return TIMER_OPTIONS.length;
        }

        /**
         * Caches the label and radio button of one timer row.
         */
        public class TimerViewHolder extends RecyclerView.ViewHolder {

            public TextView titleView;
            public RadioButton radioButton;

            public TimerViewHolder(@NonNull View itemView) {
                super(itemView);

                titleView = itemView.findViewById(R.id.tvTimeLength);
                radioButton = itemView.findViewById(R.id.rbCheck);
            }
        }

    }

    /**
     * Called for the OK and Cancel buttons. The window does not commit, revert or hide on either
     * one.
     */
    public interface TimerPickerListener {
        void onConfirm();

        void onCancel();
    }
}
