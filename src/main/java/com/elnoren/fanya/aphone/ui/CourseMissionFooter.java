/*
 * Provides a footer for a mission list that switches between three looks: a list-end marker with a
 * hint, the marker alone, or an unfold prompt that reports taps to a FooterClickListener.
 * contentView is the outer container; the show*Mode methods set it visible along with the matching
 * children.
 */
package com.elnoren.fanya.aphone.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class CourseMissionFooter extends RelativeLayout {
    public View contentView;
    public View tipListEndView;
    public View unfoldView;
    public View hintView;
    /**
     * Read at tap time, so it may be set before or after showUnfoldMode; when null, taps do
     * nothing.
     */
    public FooterClickListener listener;

    public CourseMissionFooter(Context context) {
        this(context, null);
    }

    public CourseMissionFooter(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CourseMissionFooter(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.course_mission_footer, this);
        contentView = findViewById(R.id.content_view);
        tipListEndView = findViewById(R.id.view_tip_list_end);
        unfoldView = findViewById(R.id.tv_un_fold_mission);
        hintView = findViewById(R.id.tv_hint);
    }

    public void setFooterClickListener(FooterClickListener listener) {
        this.listener = listener;
    }

    public void showHintMode() {
        contentView.setVisibility(VISIBLE);
        tipListEndView.setVisibility(VISIBLE);
        unfoldView.setVisibility(GONE);
        hintView.setVisibility(VISIBLE);
    }

    public void showNoHintMode() {
        contentView.setVisibility(VISIBLE);
        tipListEndView.setVisibility(VISIBLE);
        unfoldView.setVisibility(GONE);
        hintView.setVisibility(GONE);
    }

    /**
     * hintView is not changed here, so it keeps whatever state the previous mode left. The tap
     * handler stays on contentView after switching to another mode, since no method here removes
     * it.
     */
    public void showUnfoldMode() {
        contentView.setVisibility(VISIBLE);
        tipListEndView.setVisibility(GONE);
        unfoldView.setVisibility(VISIBLE);
        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The instrumentation enter and exit calls bracket the handler and must stay
                // paired around the listener call.
                NBSActionInstrumentation.onClickEventEnter(view);
                if (listener != null) {
                    listener.onClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Leaves contentView and hintView as they are, so a visible hint remains shown.
     */
    public void hideTipAndUnfold() {
        tipListEndView.setVisibility(GONE);
        unfoldView.setVisibility(GONE);
    }

    public void hideTipListEnd() {
        tipListEndView.setVisibility(GONE);
    }

    public void hideContent() {
        if (contentView.getVisibility() != GONE) {
            contentView.setVisibility(GONE);
        }
    }

    public void showContent() {
        if (contentView.getVisibility() != VISIBLE) {
            contentView.setVisibility(VISIBLE);
        }
    }

    public interface FooterClickListener {
        void onClick();
    }
}
