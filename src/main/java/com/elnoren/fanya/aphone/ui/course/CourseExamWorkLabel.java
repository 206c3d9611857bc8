/*
 * A compound view that inflates a single exam and homework row into itself and picks its label
 * text and visibility from a CourseAuthority. setCourseAuthority reads the examine and homework
 * flags, and setStudentCourseAuthority applies the same rules to the phone exam and phone work
 * flags. A click on the row is forwarded to the OnLabelClickListener given to setOnClickListener.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class CourseExamWorkLabel extends LinearLayout {

    private RoundedImageView logoView;
    private TextView labelText;
    private TextView countText;
    private View labelView;
    private View rootView;
    private OnLabelClickListener clickListener;
    private View dividerView;
    private TextView tipView;

    public CourseExamWorkLabel(Context context) {
        this(context, null);
    }

    public CourseExamWorkLabel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CourseExamWorkLabel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflating with this as the parent attaches the layout and returns this view, so
        // labelView is the label itself and its click listener covers the whole row.
        labelView = View.inflate(getContext(), R.layout.course_exam_work_label, this);
        rootView = labelView.findViewById(R.id.rootView);
        labelText = (TextView) labelView.findViewById(R.id.tv_label);
        countText = (TextView) labelView.findViewById(R.id.tv_count);
        dividerView = labelView.findViewById(R.id.divider);
        labelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // Clicks that arrive before a listener is set are ignored.
                if (clickListener != null) {
                    clickListener.onClick2();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        logoView = (RoundedImageView) labelView.findViewById(R.id.iv_left);
        // The tip starts hidden and appears only after showTip.
        tipView = (TextView) findViewById(R.id.tv_tip);
        tipView.setVisibility(GONE);
    }

    public void setLogo(int resId) {
        logoView.setImageResource(resId);
    }

    public void setTvLabel(String label) {
        labelText.setText(label);
    }

    /**
     * This overload takes an OnLabelClickListener and only stores it; the row's click listener set
     * in initViews stays in place and calls it.
     */
    public void setOnClickListener(OnLabelClickListener l) {
        clickListener = l;
    }

    /**
     * A null authority leaves the view unchanged. Both flags 0 hide the row, both 1 show the
     * exam-and-test label, and examine 1 alone shows the exam label. Every other combination shows
     * the homework label; for example, examine 0 with homework 1 gives homework, and so does
     * examine 2 with homework 0.
     */
    public void setCourseAuthority(CourseAuthority authority) {
        if (authority == null)
            return;
        if (authority.getExamine() == 0 && authority.getHomework() == 0) {
            rootView.setVisibility(GONE);
        } else {
            if (authority.getExamine() == 1 && authority.getHomework() == 1) {
                rootView.setVisibility(VISIBLE);
                setTvLabel(getResources().getString(R.string.course_exam_test));
            } else if (authority.getExamine() == 1) {
                rootView.setVisibility(VISIBLE);
                setTvLabel(getResources().getString(R.string.course_exam));
            } else {
                rootView.setVisibility(VISIBLE);
                setTvLabel(getResources().getString(R.string.course_homework));
            }
        }
    }

    /**
     * Same rules as setCourseAuthority, applied to getPhoneExam and getPhoneWork instead of
     * getExamine and getHomework.
     */
    public void setStudentCourseAuthority(CourseAuthority authority) {
        if (authority == null)
            return;
        if (authority.getPhoneExam() == 0 && authority.getPhoneWork() == 0) {
            rootView.setVisibility(GONE);
        } else {
            if (authority.getPhoneExam() == 1 && authority.getPhoneWork() == 1) {
                rootView.setVisibility(VISIBLE);
                setTvLabel(getResources().getString(R.string.course_exam_test));
            } else if (authority.getPhoneExam() == 1) {
                rootView.setVisibility(VISIBLE);
                setTvLabel(getResources().getString(R.string.course_exam));
            } else {
                rootView.setVisibility(VISIBLE);
                setTvLabel(getResources().getString(R.string.course_homework));
            }
        }
    }

    /**
     * Only the divider's visibility changes; the rest of the row is untouched.
     */
    public void setShowDivider(boolean mShowDivider) {
        if (mShowDivider) {
            dividerView.setVisibility(VISIBLE);
        } else {
            dividerView.setVisibility(GONE);
        }
    }

    public interface OnLabelClickListener {
        void onClick2();
    }

    public void showTip() {
        if (tipView != null) {
            tipView.setVisibility(VISIBLE);
        }
    }

    public void hideTip() {
        if (tipView != null) {
            tipView.setVisibility(GONE);
        }
    }
}
