/*
 * Vertical white header view that inflates a layout into itself, keeps a reference to its text
 * view and ends with a grey divider strip. All constructors funnel into the three-argument one,
 * which builds the content before setEducation can be called.
 */
package com.elnoren.mobile.study.home.education;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;

public class EducationHeader extends LinearLayout {

    public TextView educationView;

    public EducationHeader(Context context) {
        this(context, null);
    }

    public EducationHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EducationHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.parseColor("#FFFFFF"));
        initView();
    }

    public final void addDividerView() {
        View view = new View(getContext());
        view.setBackgroundColor(Color.parseColor("#F5F6F8"));
        // The WRAP_CONTENT height is only a placeholder; the next line replaces it with 8dp
        // converted to pixels.
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.height = (int) DimensionUtils.dpToPx(getContext(), 8.0F);
        view.setLayoutParams(layoutParams);
        addView(view);
    }

    public final void initView() {
        // Passing this as the root attaches the inflated views directly to the header, so the
        // divider added next appears below them.
        View.inflate(getContext(), R.layout.item_pw_invite_code_select_education_stage, this);
        educationView = findViewById(R.id.tv_education);
        addDividerView();
    }

    public void setEducation(String education) {
        educationView.setText(education);
    }
}
