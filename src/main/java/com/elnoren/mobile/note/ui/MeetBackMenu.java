/*
 * Full-screen transparent popup menu with leave, end, end-group, back and cancel items. A press on
 * any item closes the popup first and then reports to the MeetBackMenuListener if one is set. A
 * tap on the backdrop only closes it. Before each show, showAtLocation sets labels and visibility
 * from the shared LessonOnlineManager, with one layout when lessonGroupData is set and another
 * when it is null.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class MeetBackMenu extends PopupWindow implements View.OnClickListener {
    /**
     * Root of the inflated layout, which fills the full-screen popup. A click that lands on it
     * outside the items only dismisses the menu.
     */
    public View contentView;
    public TextView leaveButton;
    public TextView endButton;
    public TextView endGroupButton;
    public TextView cancelButton;
    public TextView backButton;

    public View divider;
    public LessonOnlineManager lessonManager;
    public MeetBackMenuListener menuListener;

    public interface MeetBackMenuListener {
        void onLeave();

        void onEndGroup();

        void onEnd();

        void onBack();

        void onCancel();
    }

    public MeetBackMenu(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Shared LessonOnlineManager instance, read on every show to choose which items appear.
        lessonManager = LessonOnlineManager.getInstance(context);

        contentView = inflater.inflate(R.layout.meet_back_menu, null);
        leaveButton = (TextView) contentView.findViewById(R.id.tv_leave);
        endGroupButton = (TextView) contentView.findViewById(R.id.tv_end_group);
        divider = contentView.findViewById(R.id.viewline);
        endButton = (TextView) contentView.findViewById(R.id.tv_end);
        backButton = (TextView) contentView.findViewById(R.id.tv_back);
        cancelButton = (TextView) contentView.findViewById(R.id.tv_Cancel);

        leaveButton.setOnClickListener(this);
        endButton.setOnClickListener(this);
        endGroupButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // The root gets this listener as well, so taps on empty space reach onClick.
        contentView.setOnClickListener(this);

        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable, with a transparent background and outside touches enabled, so the popup takes
        // focus and can be closed by touches outside it.
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        this.setOutsideTouchable(true);

    }

    public void setOnMenuItemClickListener(MeetBackMenuListener onMenuItemClickListener) {
        this.menuListener = onMenuItemClickListener;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Every item dismisses the menu before its callback runs. With no listener set, a press
        // only closes the menu.
        if (v.equals(leaveButton)) {
            this.dismiss();
            if (menuListener != null) {
                menuListener.onLeave();
            }
        } else if (v.equals(endButton)) {
            this.dismiss();
            if (menuListener != null) {
                menuListener.onEnd();
            }
        } else if (v.equals(endGroupButton)) {
            this.dismiss();
            if (menuListener != null) {
                menuListener.onEndGroup();
            }
        } else if (v.equals(cancelButton)) {
            this.dismiss();
            if (menuListener != null) {
                menuListener.onCancel();
            }
        } else if (v.equals(backButton)) {
            this.dismiss();
            if (menuListener != null) {
                menuListener.onBack();
            }
        } else if (v.equals(contentView)) {
            this.dismiss();
        }
        // This exit call is reached on every path and pairs with the enter call at the top.
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // In group mode, leave shows only when a token exists, and end-group and its divider are
        // shown.
        if (lessonManager.lessonGroupData != null) {
            if (lessonManager.tokenInfo != null) {
                leaveButton.setVisibility(View.VISIBLE);
            } else {
                leaveButton.setVisibility(View.GONE);
            }
            // Labels are set on every show because the same popup can be shown again after the
            // mode has changed.
            leaveButton.setText(R.string.course_online_exit_group);
            endGroupButton.setText(R.string.course_online_end_group);
            endButton.setText(R.string.course_online_finish_group);
            endGroupButton.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        } else {
            // In class mode, leave is always shown, and the end-group item and its divider are
            // hidden.
            leaveButton.setText(R.string.course_online_leave_class);
            leaveButton.setVisibility(View.VISIBLE);
            endGroupButton.setText(R.string.course_online_end_group);
            endButton.setText(R.string.ys_end_class);
            endGroupButton.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
        // The layout is configured before delegating, so the popup opens with it already in place.
        super.showAtLocation(parent, gravity, x, y);
    }
}
