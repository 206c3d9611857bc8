/*
 * Provides a beauty control panel with four seek bars, each bound to one field of a
 * LiveBeautyRatio. initView inflates a landscape or portrait layout, looks up the bars, attaches
 * their listeners and then pushes the ratio onto them through applyRatio. A bar writes its
 * progress divided by 100 into the shared ratio only when a drag ends, then hands that same
 * mutable ratio to the listener. The constructors inflate nothing, so initView must run before
 * applyRatio or setSeekBarListeners, because until then the bar fields are null.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.elnoren.mobile.R;

/**
 * 直播美颜控制视图<br>
 */
class LiveBeautyView extends RelativeLayout {
    public LiveBeautyView(Context context) {
        super(context);
    }

    public LiveBeautyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveBeautyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This is the object the bars edit in place. applyRatio replaces it, and listeners receive
     * this same instance rather than a copy.
     */
    public LiveBeautyRatio ratio;
    public OnLiveBeautyListener listener;

    /**
     * These stay null until initView has looked them up.
     */
    public SeekBar grindSeekBar, whiteSeekBar, ruddySeekBar, specialEffectSeekBar;

    /**
     * 初始化视图
     */
    public void initView(boolean landscape, LiveBeautyRatio ratio) {
        // Both layouts must define the four ids looked up below; if one is missing, findViewById
        // returns null and the listener setup throws.
        if (landscape) {
            inflate(getContext(), R.layout.view_beauty_landscape, LiveBeautyView.this);
        } else {
            inflate(getContext(), R.layout.view_beauty_portrait, LiveBeautyView.this);
        }
        grindSeekBar = findViewById(R.id.grind_progress);
        whiteSeekBar = findViewById(R.id.white_progress);
        ruddySeekBar = findViewById(R.id.ruddy_progress);
        specialEffectSeekBar = findViewById(R.id.special_effect_progress);

        // Listeners are attached before the progress is set, but onProgressChanged is empty, so
        // the setProgress calls in applyRatio notify no one; only a finished touch reaches the
        // listener.
        setSeekBarListeners();
        applyRatio(ratio);
    }

    /**
     * Each bar reacts only in onStopTrackingTouch, so a drag yields one update and one callback,
     * not one per step.
     */
    public final void setSeekBarListeners() {
        grindSeekBar.setOnSeekBarChangeListener(null);
        whiteSeekBar.setOnSeekBarChangeListener(null);
        ruddySeekBar.setOnSeekBarChangeListener(null);
        specialEffectSeekBar.setOnSeekBarChangeListener(null);

        grindSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // With a progress of 35 this stores 0.35, then reports the whole ratio, including
                // the other three unchanged fields.
                ratio.grindRatio = seekBar.getProgress() / 100.0f;
                if (listener != null) {
                    listener.onBeautyChanged(ratio);
                }
            }
        });

        whiteSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                ratio.whiteRatio = seekBar.getProgress() / 100.0f;
                if (listener != null) {
                    listener.onBeautyChanged(ratio);
                }
            }
        });

        ruddySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                ratio.ruddyRatio = seekBar.getProgress() / 100.0f;
                if (listener != null) {
                    listener.onBeautyChanged(ratio);
                }
            }
        });

        specialEffectSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                ratio.specialEffectRatio = seekBar.getProgress() / 100.0f;
                if (listener != null) {
                    listener.onBeautyChanged(ratio);
                }
            }
        });
    }

    /**
     * A null argument is replaced by a default ratio. The float times 100 is truncated by the int
     * cast, so 0.5 gives 50 and 0.299 gives 29.
     */
    public final void applyRatio(LiveBeautyRatio ratio) {
        this.ratio = ratio == null ? new LiveBeautyRatio() : ratio;
        grindSeekBar.setProgress((int) (this.ratio.grindRatio * 100));
        whiteSeekBar.setProgress((int) (this.ratio.whiteRatio * 100));
        ruddySeekBar.setProgress((int) (this.ratio.ruddyRatio * 100));
        specialEffectSeekBar.setProgress((int) (this.ratio.specialEffectRatio * 100));
    }

    /**
     * The listener may stay null; the seek bar handlers check for that before calling it.
     */
    public void setOnLiveBeautyListener(OnLiveBeautyListener listener) {
        this.listener = listener;
    }

    /**
     * Called with the shared ratio after each completed drag on any of the four bars.
     */
    public interface OnLiveBeautyListener {
        void onBeautyChanged(LiveBeautyRatio ratio);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
