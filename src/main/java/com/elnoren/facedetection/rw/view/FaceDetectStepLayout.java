/*
 * Horizontal row of up to three step indicators separated by two dividers. Inflation fills the
 * public fields by id, setMaxStep chooses how many steps show, and setStep turns a zero-based
 * current step into each indicator's state.
 */
package com.elnoren.facedetection.rw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.elnoren.facedetection.rw.R;

public class FaceDetectStepLayout extends LinearLayout {

    public FaceDetectStepView stepView1;
    public FaceDetectStepView stepView2;
    public FaceDetectStepView stepView3;
    public View divider1;
    public View divider2;

    public FaceDetectStepLayout(Context context) {
        this(context, null);
    }

    public FaceDetectStepLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FaceDetectStepLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * If the inflated layout lacks one of these ids, the matching field stays null, which is why
     * setMaxStep checks for null.
     */
    public final void findStepViews() {
        stepView1 = findViewById(R.id.view_detect_step1);
        stepView2 = findViewById(R.id.view_detect_step2);
        stepView3 = findViewById(R.id.view_detect_step3);
        divider1 = findViewById(R.id.view_divider1);
        divider2 = findViewById(R.id.view_divider2);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only once inflation finishes, so the lookup belongs here rather than in
        // the constructors.
        findStepViews();
    }

    /**
     * 1 or less hides the whole row, 2 shows it without the third step and second divider, and 3
     * or more shows all. The first two steps and first divider are never toggled here.
     */
    public void setMaxStep(int step) {
        setVisibility(step > 1 ? VISIBLE : GONE);
        if (divider2 != null) {
            divider2.setVisibility(step > 2 ? VISIBLE : GONE);
        }
        if (stepView3 != null) {
            stepView3.setVisibility(step > 2 ? VISIBLE : GONE);
        }
    }

    /**
     * Steps before the index become complete, the index itself selected, and later ones not
     * selected. 3 or more marks all three complete, and a negative value changes nothing. All
     * three step views must have been found.
     */
    public void setStep(int step) {
        if (step == 0) {
            stepView1.setState(FaceDetectStepView.STATE_SELECTED);
            stepView2.setState(FaceDetectStepView.STATE_NOT_SELECTED);
            stepView3.setState(FaceDetectStepView.STATE_NOT_SELECTED);
        } else if (step == 1) {
            stepView1.setState(FaceDetectStepView.STATE_COMPLETE);
            stepView2.setState(FaceDetectStepView.STATE_SELECTED);
            stepView3.setState(FaceDetectStepView.STATE_NOT_SELECTED);
        } else if (step == 2) {
            stepView1.setState(FaceDetectStepView.STATE_COMPLETE);
            stepView2.setState(FaceDetectStepView.STATE_COMPLETE);
            stepView3.setState(FaceDetectStepView.STATE_SELECTED);
        } else if (step >= 3) {
            stepView1.setState(FaceDetectStepView.STATE_COMPLETE);
            stepView2.setState(FaceDetectStepView.STATE_COMPLETE);
            stepView3.setState(FaceDetectStepView.STATE_COMPLETE);
        }
    }
}
