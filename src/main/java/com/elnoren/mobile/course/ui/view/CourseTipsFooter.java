/*
 * Footer view that inflates its help tips layout into itself and forwards taps on the whole footer
 * to an optional OnHelpClickListener. Every constructor runs init, which inflates the layout and
 * then binds views, so contentView and helpTips are ready once construction returns. showContent
 * and hideContent only toggle contentView's visibility.
 */
package com.elnoren.mobile.course.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class CourseTipsFooter extends RelativeLayout {

    public View footerView;

    public View contentView;
    public TextView helpTips;

    /**
     * May stay null, and taps then do nothing beyond the instrumentation calls.
     */
    public OnHelpClickListener listener;

    public void setListener(OnHelpClickListener listener) {
        this.listener = listener;
    }

    public void hideContent() {
        // GONE also frees the space the content took in the layout, unlike INVISIBLE.
        contentView.setVisibility(GONE);
    }

    public CourseTipsFooter(Context context) {
        super(context);
        init(context);
    }

    public CourseTipsFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CourseTipsFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        footerView = LayoutInflater.from(context).inflate(R.layout.course_help_tips_footer, this, true);
        // Clears any click listener on this view before bindViews sets the one on footerView,
        // which is this view, so taps are handled by that listener.
        this.setOnClickListener(null);
        bindViews(footerView);
    }

    public final void bindViews(View footerView) {
        helpTips = findViewById(R.id.help_tips);
        // Reads listener at tap time, so setListener can be called before or after binding.
        footerView.setOnClickListener(v -> {
            NBSActionInstrumentation.onClickEventEnter(v);
            if (listener != null) {
                listener.onHelpClick();
            }
            NBSActionInstrumentation.onClickEventExit();
        });

        contentView = footerView.findViewById(R.id.content_view);
    }

    public void showContent() {
        contentView.setVisibility(View.VISIBLE);
    }

    public interface OnHelpClickListener {
        void onHelpClick();
    }
}
