/*
 * Recording overlay that shows an amplitude image and a hint line. setVoiceLevel picks one of
 * seven drawables; setCancelRecord switches the hint between move-up and release-to-cancel, in red
 * when cancelling. Once showRecordTime has put a countdown in the hint, timeShown blocks
 * setCancelRecord from overwriting it until the next setVisibility call resets the flag.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.util.AndroidUtil;
import com.elnoren.mobile.R;

public class VoiceRcdWindow extends LinearLayout {
    public ImageView hintAnimView;

    public static final int[] AMPLITUDE_IMAGES = {
        R.drawable.amp1,
        R.drawable.amp2,
        R.drawable.amp3,
        R.drawable.amp4,
        R.drawable.amp5,
        R.drawable.amp6,
        R.drawable.amp7
    };

    public TextView wordingView;

    public boolean cancelRecord = false; //if cancel the recording
    public int voiceLevel = 1; //voice level
    public boolean timeShown = false;
    public VoiceRcdWindow(Context context) {
        super(context);
    }

    public VoiceRcdWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Show remained record time.
     * @param remainSecond remain time.
     */
    public void showRecordTime(int remainSecond) {
        timeShown = true;
        wordingView.setText(getResources().getString(R.string.can_record_time, remainSecond));
        wordingView.setTextColor(0xffffffff);
    }

    public boolean isCancelRecord() {
        return cancelRecord;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Both child views are found only here, so the setters need inflation to have finished
        // first.
        hintAnimView = (ImageView) AndroidUtil.findChildView(this, R.id.voice_rcd_hint_anim);
        wordingView = (TextView) AndroidUtil.findChildView(this, R.id.voice_rcd_normal_wording);
    }

    public void setCancelRecord(boolean cancelRecord) {
        if (timeShown) {
            // While the countdown is shown the cancel state is not updated either, so
            // isCancelRecord keeps its previous value.
            return;
        }
        this.cancelRecord = cancelRecord;
        wordingView.setText(cancelRecord ? R.string.release_to_cancel : R.string.move_up_to_cancel);
        wordingView.setTextColor(cancelRecord ? 0xffff0000 : 0xffffffff);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Any visibility change, showing or hiding, re-enables the cancel hint.
        timeShown = false;
    }

    /**
     * Set voice level.
     * @param level voice level, should be 0-6
     */
    public void setVoiceLevel(int level) {
        // Clamps into the seven images: -3 becomes 0, 9 becomes 6.
        if (level < 0) {
            level = 0;
        } else if (level >= AMPLITUDE_IMAGES.length) {
            level = AMPLITUDE_IMAGES.length - 1;
        }
        voiceLevel = level;
        hintAnimView.setImageResource(AMPLITUDE_IMAGES[level]);
    }
}
